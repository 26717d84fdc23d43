/*
 * Converts an object to a JSON object by calling public getters named after the declared fields of
 * the constructor's class, not the runtime object's. A field without such a getter is logged and
 * left out.
 */
package nortaren;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TypeAdapterJson implements JsonSerializer<Object> {
    
    private Class type;
    
    public TypeAdapterJson(Class type) {
        this.type = type;
    }
    
    public JsonElement serialize(Object source, Type sourceType, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Each declared field is looked up, static ones included. Only getters returning String or
        // a Number subclass are written; isAssignableFrom is false for primitives such as int, so
        // those values are omitted.
        for (Field field : type.getDeclaredFields()) {
            try {
                Method metodo = getMethod(field.getName(), type);
                if (metodo != null) {
                    if (metodo.getReturnType().equals(String.class)) {
                        jsonObject.addProperty(field.getName(), (String) metodo.invoke(source));
                    } else if (Number.class.isAssignableFrom(metodo.getReturnType())) {
                        jsonObject.addProperty(field.getName(), (Number) metodo.invoke(source));
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A failing getter call is logged, and only that property is skipped.
                Logger.getLogger(TypeAdapterJson.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
        return jsonObject;
    }

    private Method getMethod(String field, Class type) {
        // Capitalizes the first letter, so "nome" becomes "getNome"; getMethod finds only public
        // no-argument methods, inherited ones included.
        field = "get".concat(field.substring(0, 1).toUpperCase()).concat(field.substring(1));
        try {
            return type.getMethod(field);
        } catch (NoSuchMethodException | SecurityException ex) {
            Logger.getLogger(TypeAdapterJson.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }
}
