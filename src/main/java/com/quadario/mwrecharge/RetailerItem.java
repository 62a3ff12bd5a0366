/*
 * Holds a retailer's id, business name and username, with no setters. Since `toString` returns
 * only the business name, a list widget that renders items by `toString` shows that, and the id
 * and username stay available for the selected item.
 */
package com.quadario.mwrecharge;

/**
 * One retailer of the Transfer screen. The spinner shows its business name.
 */
public class RetailerItem {
    private String id;
    private String businessName;
    private String username;

    public RetailerItem(String id, String businessName, String username) {
        this.id = id;
        this.businessName = businessName;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return businessName;
    }
}
