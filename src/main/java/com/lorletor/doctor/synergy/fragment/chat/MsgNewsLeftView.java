/*
 * Renders an incoming article card in the chat list. setData decodes the message's JSON content
 * into an ArticlesEntity, fills the title, description and card image, and keeps the entity in a
 * field. A later click on the content view reads that entity's URL and picks a destination by the
 * query key it carries: notesId first, then classId, then the announcement id from IMService.
 * setData must run before a click, because onClick reads the article it stored.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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

public class MsgNewsLeftView extends MsgBaseView {

	private TextView titleView;
	private TextView descView;
	private ImageView cardImage;

	/**
	 * Holds the last article decoded by setData; onClick routes from its URL.
	 */
	private ArticlesEntity article;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_xuanjiao);

	public MsgNewsLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_news_left;
	}

	@Override
	public void bindViews() {
		super.bindViews();
		// These fields are declared in MsgBaseView and assigned after the base binding; setData
		// relies on the RoundImageView cast for the avatar.
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		nickNameText = (TextView) findViewById(R.id.tv_name);
		titleView = (TextView) findViewById(R.id.tv_title);
		descView = (TextView) findViewById(R.id.tv_msg);
		cardImage = (ImageView) findViewById(R.id.iv_card);
		contentView.setOnClickListener(this);
	}

	@Override
	public void setData(MessageItem msgItem) {
		super.setData(msgItem);
		((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
		article = TTJSONUtil.convertJsonToCommonObj(msgItem.getContent(), ArticlesEntity.class);
		titleView.setText(article.getTitle());
		// trim removes outer whitespace first and every remaining newline is then dropped, so "
		// a\nb " shows as "ab".
		descView.setText(article.getDescription().toString().trim().replace("\n", ""));
		// The placeholder is chosen again for each message bound to this view: ic_gonggao for an
		// announcement, ic_xuanjiao otherwise.
		if (IMService.parseGgId(article.getUrl()) != null) {
			imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_gonggao);
		} else {
			imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_xuanjiao);
		}
		// Concatenating "" hands the loader a non-null String; a null picUrl becomes the text
		// "null".
		imageLoader.displayImage(article.getPicUrl() + "", cardImage, imageOptions);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == contentView) { // 点击了消息内容
			// Only whether an id is found matters here, since the detail screen receives the whole
			// article. A URL holding both notesId= and classId= opens the article detail because
			// that key is tested first.
			if (parseNotesId(article.getUrl()) != null) { // 点击了教育文章
				Navigator.startEduDetailFromArticle(getContext(), article);
			} else if (parseClassId(article.getUrl()) != null) { // 点击了健康讲座
				Navigator.startHealthClassDetail(getContext(), parseClassId(article.getUrl()));
			} else if (IMService.parseGgId(article.getUrl()) != null) {// 点击了公告
				Navigator.startWebView(getContext(), article.getUrl(), "", false);
			}
		}
	}

	// 解析文章id
	private String parseNotesId(String url) {
		if (url != null && url.contains("notesId=")) {
			int startIndex = url.indexOf("notesId=");
			// Returns everything after the key, including later parameters: "a?notesId=12&b=1"
			// gives "12&b=1".
			return url.substring(startIndex + "notesId=".length());
		}
		return null;
	}

	// 解析课堂id
	private String parseClassId(String url) {
		if (url != null && url.contains("classId=")) {
			int startIndex = url.indexOf("classId=") + "classId=".length();
			// The search for '&' starts after the key, so both "p?classId=35" and
			// "p?classId=35&t=1" give "35".
			int endIndex = url.indexOf('&', startIndex);
			return endIndex < 0 ? url.substring(startIndex) : url.substring(startIndex, endIndex);
		}
		return null;
	}

}
