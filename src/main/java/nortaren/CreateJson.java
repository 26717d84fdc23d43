/*
 * Serializes a page of entities for the generated table, wrapping the list and the overall count
 * as {"data":[...],"total":n} through TypeAdapterJson.
 */
package nortaren;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class CreateJson {

    private GsonBuilder builder = new GsonBuilder();

    public CreateJson(Class type) {

        TypeAdapterJson typeAdapter = new TypeAdapterJson(type);
        builder.registerTypeAdapter(type, typeAdapter);

    }

    public String getData(List lista, long total) {

        Gson gson = builder.create();

        String str = gson.toJson(lista, lista.getClass());

        return "{\"data\":" + str + ",\"total\":" + total + "}";

    }
}
