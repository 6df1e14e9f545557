/*
 * Builds a dialog in code with two single-choice lists side by side, diseases on the left and
 * templates on the right, above cancel and confirm buttons. Tapping a disease stores its position
 * in diseasePosition and passes position and name to the listener, which can then supply that
 * disease's templates through setItems. Confirm reports the current disease name with the checked
 * template name. Cancel dismisses and reports the current disease.
 */
package com.lorletor.doctor.profile.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 选择病种与模版：左列病种，右列该病种的模版，确定后回调所选病种与模版名
 */
public class TemplateChooseDialog extends Dialog {
    private final ArrayList<String> diseases;
    private final ArrayAdapter<String> templateAdapter;
    private final ListView templateList;
    private int diseasePosition = 0;
    private TemplateChooseListener listener;

    public TemplateChooseDialog(Activity activity, ArrayList<String> diseases, ArrayList<String> templates) {
        super(activity);
        // A null list becomes empty so diseaseName() and the click handler always have a list to
        // read.
        this.diseases = diseases == null ? new ArrayList<String>() : diseases;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lists = new LinearLayout(activity);
        final ListView diseaseList = choiceList(activity, this.diseases);
        // Row 0 starts checked to match the initial diseasePosition of 0.
        diseaseList.setItemChecked(0, true);
        diseaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                diseasePosition = position;
                if (listener != null) {
                    listener.onPositionSelected(position, TemplateChooseDialog.this.diseases.get(position));
                }
            }
        });
        // Kept as a field so setItems can swap the templates in place; it starts empty and is
        // filled by the setItems call below.
        templateAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        templateList = choiceList(activity, null);
        templateList.setAdapter(templateAdapter);
        // Must run after templateAdapter and templateList are assigned, since setItems uses both.
        setItems(templates);
        // Width 0 with weight 1 splits the row evenly between the two lists; the height is a fixed
        // 600 px.
        lists.addView(diseaseList, new LinearLayout.LayoutParams(0, 600, 1));
        lists.addView(templateList, new LinearLayout.LayoutParams(0, 600, 1));
        root.addView(lists);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPositionCancelled(diseasePosition, diseaseName());
                }
            }
        });
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is INVALID_POSITION when no template is checked, for example right after
                // setItems, and the listener then gets an empty template name.
                int checked = templateList.getCheckedItemPosition();
                if (listener != null) {
                    // The first argument is the disease name from diseaseName(), not a position or
                    // id.
                    listener.onTemplateSelected(diseaseName(), checked == ListView.INVALID_POSITION ? "" : templateAdapter.getItem(checked));
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        setTitle("选择病种模版");
    }

    private static ListView choiceList(Activity activity, ArrayList<String> items) {
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (items != null) {
            listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        }
        return listView;
    }

    private String diseaseName() {
        // Falls back to an empty name when the position is past the list, e.g. position 0 with an
        // empty disease list.
        return diseasePosition < diseases.size() ? diseases.get(diseasePosition) : "";
    }

    /** 换成新病种的模版，清除已选模版 */
    public void setItems(ArrayList<String> templates) {
        // Choices are cleared before the adapter, so a row checked in the old templates does not
        // stay checked in the new ones.
        templateList.clearChoices();
        templateAdapter.clear();
        if (templates != null) {
            templateAdapter.addAll(templates);
        }
    }

    public void setListener(TemplateChooseListener listener) {
        this.listener = listener;
    }

    public interface TemplateChooseListener {
        void onPositionSelected(int position, String value);

        void onTemplateSelected(String diseaseId, String templateName);

        void onPositionCancelled(int position, String value);
    }
}
