/*
 * Renders health notes as list rows: getView reuses a recycled row when one is given, fills date,
 * summary and title, loads the note image, and makes a tap pass the note to
 * Navigator.startEduDetail. Images go through the shared ImageLoader with one set of options per
 * adapter.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.tool.model.Note;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @类名: NoteAdapter
 * @描述: 健康课堂数据显示适配器
 */
public class NoteAdapter extends BaseListAdapter<Note> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(R.drawable.im_back);

    public NoteAdapter(List<Note> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NoteViewHolder holder = null;
        View view = null;
        // A row is inflated only when no recycled view is given; its child views are cached in a
        // NoteViewHolder stored as the view's tag, and recycled rows read them back through that
        // tag.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_edu, null);
            holder = new NoteViewHolder();
            holder.introView = (TextView) view.findViewById(R.id.tv_note_intro);
            holder.dateView = (TextView) view.findViewById(R.id.tv_note_time);
            holder.titleView = (TextView) view.findViewById(R.id.tv_note_title);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_note_image);
            holder.detailLayout = (RelativeLayout) view.findViewById(R.id.rl_note_detail);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NoteViewHolder) convertView.getTag();
        }

        final Note note = getItem(position);
        // String concatenation renders a null field as the literal text null rather than throwing.
        holder.dateView.setText("" + note.publishDate);
        holder.introView.setText("" + note.notesSummary);
        holder.titleView.setText("" + note.notesTitle);

        // A null image likewise becomes the text null and is handed to the loader as its uri.
        imageLoader.displayImage("" + note.image, holder.imageView, displayOptions);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen starts only when the adapter's context is an Activity; with
                // any other context taps do nothing.
                if (context instanceof Activity) {
                    Navigator.startEduDetail((Activity) context, note);
                }
            }
        });
        return view;
    }

    class NoteViewHolder {
        TextView titleView;
        TextView dateView;
        TextView introView;
        ImageView imageView;
        RelativeLayout detailLayout;
    }
}
