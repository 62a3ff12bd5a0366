/*
 * Models a recharge plan parsed from JSON. listFromJson walks a JSONArray, skips entries that are
 * not objects and builds each Plan with fromJson.
 */
package com.quadario.mwrecharge.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan {

    String amount;
    String desc;
    String validity;

    public static Plan fromJson(JSONObject jsonObject) {
        Plan plan = new Plan();
        // Keys are read in order; a missing one prints the error and leaves that field and the
        // later ones null, and the Plan is still returned.
        try {
            plan.amount = jsonObject.getString("plan_amount");
            plan.desc = jsonObject.getString("plan_desc");
            // Validity is stored with " Days" appended, so "28" becomes "28 Days".
            plan.validity = jsonObject.getString("validity").concat(" Days");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plan;
    }

    public static ArrayList<Plan> listFromJson(JSONArray jsonObjects) {
        ArrayList<Plan> plans = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject obj = null;
            try {
                obj = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Plan p = Plan.fromJson(obj);
            if (p != null) {
                plans.add(p);
            }
        }
        return plans;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Puts the rupee sign and a space before the amount for display, while getAmount returns the
     * bare value.
     */
    public String getDisplayAmount() {
        return "\u20B9 "+amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getValidity() {
        return validity;
    }

    @Override
    public String toString() {
        return desc;
    }
}
