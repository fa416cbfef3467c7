package com.quabevan.codybones;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter that writes entry objects of every type and reads them back by their type id.
 */
public class Serializer_EntryObject implements JsonSerializer<EntryObject>, JsonDeserializer<EntryObject> {

    // the type id and version are stored beside the entry's own fields
    static final String DEF_ClassIdKey = "class_uniqueid";
    /**
     * Both keys share the object with the entry's own fields. serializeToJsonObject runs after
     * they are added, so a field with either name would replace them.
     */
    static final String DEF_ClassVersionKey = "class_version";

    EntryManagerL emanager;

    public Serializer_EntryObject(EntryManagerL pemanager) {
        emanager = pemanager;
    }

    @Override
    public JsonElement serialize(EntryObject eobj, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jo = new JsonObject();
        jo.addProperty(DEF_ClassIdKey, eobj.get_class_uniqueidstr());
        jo.addProperty(DEF_ClassVersionKey, eobj.get_class_versionid());
        eobj.serializeToJsonObject(jo);
        return jo;
    }

    @Override
    public EntryObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeFromElement(json);
    }

    /**
     * Returns null when the type cannot be made; an unknown type id falls back to a simple string
     * entry (createEntryObjectFromClassIdAndClassVersion). Guid and timestamps missing from older
     * data are filled in afterwards.
     */
    public EntryObject deserializeFromElement(JsonElement jel) {
        // getAsJsonObject throws if the element is not a JSON object, so arrays and primitives
        // never reach the factory.
        JsonObject jo = jel.getAsJsonObject();
        String classid = jo.has(DEF_ClassIdKey) ? jo.get(DEF_ClassIdKey).getAsString() : "";
        // Data without these keys still deserializes: the id is passed as an empty string and the
        // version as 1.
        Integer classversion = jo.has(DEF_ClassVersionKey) ? jo.get(DEF_ClassVersionKey).getAsInt() : 1;

        EntryObject eobj = emanager.createEntryObjectFromClassIdAndClassVersion(classid, classversion);
        // deserialize passes this null to Gson unchanged.
        if (eobj == null)
            return null;

        eobj.deserializeFromJsonObject(jo, classid, classversion);
        // This runs only after every field has been read, so it can tell which values were absent.
        eobj.deserializeFromJsonObject_PostReadFixup();
        return eobj;
    }
}
