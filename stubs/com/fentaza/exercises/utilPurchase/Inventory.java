// Stand-in for the Play billing helper's Inventory: the purchases owned; with this stand-in, none.
package com.fentaza.exercises.utilPurchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
