package com.lorletor.doctor.patient.adapter;

/**
 * Listener an adapter's host hands over through RecyclerTouchListener.AdapterListenerHolder.
 */
public interface AdapterListener {
}
