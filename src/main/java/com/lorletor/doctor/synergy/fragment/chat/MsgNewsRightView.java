/*
 * Renders an outgoing article card, the sent-side counterpart of the left view. setData decodes
 * the message JSON into an ArticlesEntity, fills the title, description and image, and keeps the
 * entity for onClick. bindViews also assigns the base class's read-status text, failure icon and
 * sending progress bar from the right layout. A click on the content view routes by URL key in the
 * order notesId, classId, announcement id, and does nothing when none of them matches.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.IMService;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.chatview.MsgBaseView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgNewsRightView extends MsgBaseView {

	private TextView titleView;
	private TextView descView;
	private ImageView cardImage;

	/**
	 * Overwritten on every setData, so a reused view routes clicks by the message it shows last.
	 */
	private ArticlesEntity article;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_xuanjiao);

	public MsgNewsRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_news_right;
	}

	@Override
	public void bindViews() {
		super.bindViews();
		titleView = (TextView) findViewById(R.id.tv_title);
		descView = (TextView) findViewById(R.id.tv_msg);
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		// Unlike the left view, this one binds the send-state widgets.
		statusText = (TextView) findViewById(R.id.tv_read);
		failedIcon = (ImageView) findViewById(R.id.iv_failed);
		sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
		cardImage = (ImageView) findViewById(R.id.iv_card);
		contentView.setOnClickListener(this);
	}

	@Override
	public void setData(MessageItem msgItem) {
		super.setData(msgItem);
		((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
		// The content is decoded again on each bind. The decoded article needs a non-null
		// description, because toString is called on it below.
		article = TTJSONUtil.convertJsonToCommonObj(msgItem.getContent(), ArticlesEntity.class);
		titleView.setText(article.getTitle());
		// Newlines are removed after trim so the preview stays on one line: " a\nb " becomes "ab".
		descView.setText(article.getDescription().toString().trim().replace("\n", ""));
		// The announcement placeholder is stored in the field, and the else branch sets it back to
		// ic_xuanjiao for later messages bound to this view.
		if (IMService.parseGgId(article.getUrl()) != null) {
			imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_gonggao);
		} else {
			imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_xuanjiao);
		}
		imageLoader.displayImage(article.getPicUrl() + "", cardImage, imageOptions);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == contentView) {
			if (v == contentView) { // 点击了消息内容
				// Any non-null id counts as a match; the article detail takes the whole entity,
				// not the id.
				if (parseNotesId(article.getUrl()) != null) { // 点击了教育文章
					Navigator.startEduDetailFromArticle(getContext(), article);
				} else if (parseClassId(article.getUrl()) != null) { // 点击了健康讲座
					// parseClassId runs twice: once as the test and once for the value passed on.
					Navigator.startHealthClassDetail(getContext(), parseClassId(article.getUrl()));
				} else if (IMService.parseGgId(article.getUrl()) != null) {// 点击了公告
					Navigator.startWebView(getContext(), article.getUrl(), "", false);
				}
			}
		}
	}

	// 解析文章id
	private String parseNotesId(String url) {
		if (url != null && url.contains("notesId=")) {
			int startIndex = url.indexOf("notesId=");
			// Keeps every later parameter: "a?notesId=3&b=1" yields "3&b=1". Only the null test in
			// onClick uses the result.
			return url.substring(startIndex + "notesId=".length());
		}
		return null;
	}

	// 解析课堂id
	private String parseClassId(String url) {
		// Returns everything after the first "classId=" up to the next '&' or the end. For example,
		// "x?classId=7&b=2" gives "7", and that value is handed to the health class
		// screen.
		if (url != null && url.contains("classId=")) {
			int startIndex = url.indexOf("classId=");
			// Searching for '&' from the start of the key finds the same end as searching after
			// it, because the key contains no '&'.
			int endIndex = url.indexOf('&', startIndex);
			if (endIndex >= 0) {
				return url.substring(startIndex + "classId=".length(), endIndex);
			}
			return url.substring(startIndex + "classId=".length());
		}
		return null;
	}
}
