/*
 * Callbacks that report an action on, or the removal of, an item at a position.
 */
package com.lorletor.doctor.healthcenter.healthplan.listener;

public interface OnItemActionListener {

    void onItemAction(Object object, int position);

    void onItemRemove(Object object, int position);
}
