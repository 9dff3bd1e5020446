package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the user's job deliveries.
 */
public class DeliveryRet {
    /**
     * ret is never read here; deliveryList is null when absent.
     */
    private int ret;
    private List<Delivery> deliveryList;

    public List<Delivery> getDeliveryList() {
        return deliveryList;
    }
}
