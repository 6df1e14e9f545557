/*
 * Binds ServiceItem rows, one per package. Each row shows a logo, a name, the provider, the sale
 * and struck-through market prices, a description, a star rating and a type icon. bindView also
 * sets three click targets. The row opens ServiceDetailActivity, the buy button opens the shop
 * page, and the code link opens the QR code screen. The buy listener comes from one of two helpers
 * picked by classify and physicalFlag, and that helper also shows or hides three extra rows.
 */
package com.lorletor.doctor.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.mine.ServiceDetailActivity;
import com.lorletor.doctor.mine.model.ServiceItem;
import com.lorletor.doctor.mine.widget.StarRating;
import com.lorletor.doctor.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceItemAdapter extends BaseViewAdapter<ServiceItem> {

    private String staffId;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same default order icon is given for each of the three states the factory takes.
     */
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptionsForStates(R.drawable.icon_default_order_big,
                                         R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    
    public ServiceItemAdapter(List<ServiceItem> list, Activity activity) {
        super(list, activity);
        UserInfo userInfo = UserSession.getUserInfo();
        // If the session has no user info, staffId becomes an empty string rather than null.
        if(userInfo != null) {
        	staffId = userInfo.staff.staffId;
        } else {
        	staffId = "";
        }
    }

    @NonNull
    private View.OnClickListener showExtraRowsAndCreateListener(ViewHolder holder, final ServiceItem item) {
        holder.hospitalLayout.setVisibility(View.VISIBLE);
        holder.provideTeamLayout.setVisibility(View.VISIBLE);
        holder.rankLayout.setVisibility(View.VISIBLE);
        
        View.OnClickListener onClickListener  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionStats.reportFunctionUse("我的服务_服务详情", DateUtils2.now());
				Navigator.openShopUrl(context, item.upId, item.productName, false);
			}
		};
		return onClickListener;
    }

    @NonNull
    private View.OnClickListener hideExtraRowsAndCreateListener(ViewHolder holder, final ServiceItem item) {
        holder.hospitalLayout.setVisibility(View.GONE);
        holder.provideTeamLayout.setVisibility(View.GONE);
        holder.rankLayout.setVisibility(View.GONE);
        
        View.OnClickListener onClickListener  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionStats.reportFunctionUse("我的服务_服务详情", DateUtils2.now());
				Navigator.openShopUrl(context, item.upId, item.productName, item.physicalFlag);
			}
		};
		return onClickListener;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item_serviceitem, null);
        ViewHolder holder = new ViewHolder();
        holder.logoImage = (ImageView) view.findViewById(R.id.iv_service_logo);
        holder.serviceTypeImage = (ImageView) view.findViewById(R.id.MyServiceActivity_iv_serviceType);
        holder.nameText = (TextView) view.findViewById(R.id.tv_service_name);
        holder.providerText = (TextView) view.findViewById(R.id.tv_service_provider);
        holder.deadlineText = (TextView) view.findViewById(R.id.tv_deadline);
        holder.salePriceText = (TextView) view.findViewById(R.id.tv_service_saleprice);
        holder.marketPriceText = (TextView) view.findViewById(R.id.tv_service_marketprice);
        holder.introText = (TextView) view.findViewById(R.id.tv_service_intro);
        holder.buyButton = (Button) view.findViewById(R.id.btn_service_buy);
        holder.rankLayout = (LinearLayout) view.findViewById(R.id.ll_service_rank);
        holder.seeCodeLayout = (LinearLayout) view.findViewById(R.id.btn_seeCode);
        holder.hospitalLayout = (LinearLayout) view.findViewById(R.id.ll_hospital);
        holder.provideTeamLayout = (LinearLayout) view.findViewById(R.id.ll_provideTeam);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View view, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final ServiceItem item = getItem(position);
        
        // The stars are rebuilt on every bind, and StarRating clears the container first.
        StarRating.setRating(item.grade, holder.rankLayout);
        // Only a non-empty, well-formed URL goes to the image loader. Otherwise the pending load
        // for this ImageView is cancelled, so a late image cannot replace the default icon set
        // here.
        if(!TextUtils.isEmpty(item.imgUrl) && URLUtil.isValidUrl(item.imgUrl)) {
        	imageLoader.displayImage(item.imgUrl, holder.logoImage,displayOptions);
        } else {
        	imageLoader.cancelDisplayTask(holder.logoImage);
        	holder.logoImage.setImageResource(R.drawable.icon_default_order_big);
        }
        
        // Names over 12 characters are cut to their first 11 plus "...". A 15-character name shows
        // as 11 characters and "...", while a 12-character name stays whole.
        if(item.productName != null && item.productName.length() > 12) {
        	holder.nameText.setText(item.productName.substring(0, 11)+"...");
        } else {
        	holder.nameText.setText(item.productName);
        }
        holder.providerText.setText(item.provider+"（"+item.orgName+"）");
        try {
        	// The price string is compared as a number, so "0", "0.0" and "0.00" all show as free.
        	// Any other parsable value shows the original string with currency marks. A value that
        	// fails to parse leaves the field empty.
        	Double salePrice = new Double(item.salePrice);
        	Double zeroPrice = new Double("0.0");
        	if(zeroPrice.equals(salePrice)) {
        		holder.salePriceText.setText("免费");
        	} else {
        		holder.salePriceText.setText("￥"+item.salePrice+"元");
        	}
        }catch(NumberFormatException e) {
        	e.printStackTrace();
        	holder.salePriceText.setText("");
        }
        
        holder.marketPriceText.getPaint().setAntiAlias(true);
        holder.marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.marketPriceText.setText("原价:￥"+item.marketPrice);
        // The description is made half-width and its Chinese punctuation normalized before
        // Html.fromHtml, so markup in it is rendered rather than shown as tags.
        String description = TextHelper.toHalfWidth(""+item.description);
        holder.introText.setText(Html.fromHtml("介绍："+TextHelper.normalizeChinesePunctuation(""+description)));

        // This field shows the organization name, not a term.
        holder.deadlineText.setText(""+item.orgName);
        View.OnClickListener listener;

        // Only classify "5" with physicalFlag set hides the extra rows, and every other item shows
        // them. The type icon follows classify 5, 4, 3 or 2. For any other value the icon is
        // cleared, so none is left from an earlier bind.
        if("5".equals(item.classify)) {
        	if (item.physicalFlag) {
                listener = hideExtraRowsAndCreateListener(holder, item);
            } else {
                listener = showExtraRowsAndCreateListener(holder, item);
            }
        	holder.serviceTypeImage.setImageResource(R.drawable.icon_value_added_3);
        } else {
        	listener = showExtraRowsAndCreateListener(holder, item);
        	if("4".equals(item.classify)) {
        		holder.serviceTypeImage.setImageResource(R.drawable.icon_tryout_3);
        	} else if("3".equals(item.classify)) {
        		holder.serviceTypeImage.setImageResource(R.drawable.icon_basis_3);
        	} else if("2".equals(item.classify)) {
        		holder.serviceTypeImage.setImageResource(R.drawable.icon_vip_3);
        	} else {
        		holder.serviceTypeImage.setImageDrawable(null);
        	}
        }
        
        // The row opens the package's detail (physical items of classify "5" in its reduced form), the buy button its shop page.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ServiceDetailActivity.class).putExtra("serviceId", item.upId)
						.putExtra("productName", item.productName).putExtra("physicalFlag", "5".equals(item.classify) && item.physicalFlag));
			}
		});
        holder.buyButton.setOnClickListener(listener);
        // The click parses the price to a double for the QR code screen. If the price does not
        // parse, the click only prints the stack trace and opens nothing.
        holder.seeCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
		        	double salePrice = Double.parseDouble(item.salePrice);
		        	Navigator.startServiceQRCode(context, item.upId, null, item.productName, salePrice);
		        } catch(NumberFormatException e) {
		        	e.printStackTrace();
		        }
			}
		});
    }
	

    /**
     * Holds a row's views, found once in createView and read back from the view tag in bindView.
     */
    class ViewHolder {
        public ImageView logoImage;//服务头像
        public TextView nameText;//服务名称
        public TextView providerText;//服务提供商
        public TextView deadlineText;
        public TextView salePriceText;//服务现价
        public TextView marketPriceText;//服务原价
        public TextView introText;//服务介绍
        public Button buyButton;//购买按钮
        public LinearLayout seeCodeLayout;
        public LinearLayout hospitalLayout;//转诊医院 
        public LinearLayout provideTeamLayout;//服务提供团队
        public LinearLayout rankLayout; //星 级
        public ImageView serviceTypeImage; //分类图标
    }
}
