/*
 * Callback that reports a tapped template item and its list position.
 */
package com.lorletor.doctor.profile.callback;

import com.lorletor.doctor.profile.model.TemplateItem;

public interface TemplateItemClickListener {

    public void onItemClick(int position, TemplateItem model);
}
