/*
 * Models a recharge company read from JSON. listFromJson walks a JSONArray, skips entries that are
 * not objects and builds each Company with fromJson.
 */
package com.quadario.mwrecharge.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company {

    String code;
    String name;
    String provider;
    String description;

    /**
     * company_code, company_name and provider are read in that order and must exist. If one is
     * missing, the error is printed and a part-filled Company comes back with that field and the
     * later ones null. company_desc is optional.
     */
    public static Company fromJson(JSONObject jsonObject) {
        Company b = new Company();
        try {
            b.code = jsonObject.getString("company_code");
            b.name = jsonObject.getString("company_name");
            b.provider = jsonObject.getString("provider");
            if (jsonObject.has("company_desc"))
                b.description = jsonObject.getString("company_desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static ArrayList<Company> listFromJson(JSONArray jsonObjects) {
        ArrayList<Company> companies = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject obj = null;
            try {
                obj = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Company c = Company.fromJson(obj);
            if (c != null) {
                companies.add(c);
            }
        }
        return companies;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Returning the name lets list widgets that print items through toString show the company
     * name.
     */
    @Override
    public String toString() {
        return name;
    }
}
