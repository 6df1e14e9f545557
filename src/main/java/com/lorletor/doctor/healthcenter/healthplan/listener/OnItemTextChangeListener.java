/*
 * Reports edited text for the item at a position, tagged BEGIN or END.
 */
package com.lorletor.doctor.healthcenter.healthplan.listener;

public interface OnItemTextChangeListener {
    public enum TextType {BEGIN, END}
    public void onItemTextChanged(TextType type, int position, String text);
}
