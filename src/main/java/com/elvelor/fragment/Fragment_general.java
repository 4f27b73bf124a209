/*
 * Base fragment that the list screens extend. onCreate caches the application object in app, which
 * subclasses use to get the current user, so app is set only once onCreate has run. shareMsg
 * configures the Umeng share controller with QQ, QZone, WeChat and WeChat Moments handlers. It
 * gives each platform its own title, text and target link, then opens the share panel.
 */
package com.elvelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.elvelor.AmltApplication;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Fragment通用类
 */
public class Fragment_general extends Fragment {

	/**
	 * Set in onCreate and null before it, so subclasses must not read it any earlier.
	 */
	AmltApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be AmltApplication; any other class throws
		// ClassCastException here.
		app = (AmltApplication) getActivity().getApplication();
	}

	public void shareMsg(Context mContext, String msgTitle, String msgText,String strUrl) {
		
		try {
			Log.i("mstest", "fx-start"); 
			final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	 
			// Plain text is set first; the per-platform content objects below add the title and
			// the link.
			mController.setShareContent(msgText);
			/*
			 * 参数1为当前Activity
			 * 参数2为开发者在QQ互联申请的APP ID
			 * 参数3为开发者在QQ互联申请的APP kEY*/ 

			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
			// Each platform handler is registered before openShare is called at the end.
			qqSsoHandler.addToSocialSDK();
			
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(msgText);
			qqShareContent.setTitle(msgTitle);
			qqShareContent.setTargetUrl(strUrl);
			mController.setShareMedia(qqShareContent);
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
                    "YOUR_QQ_APP_ID",
                    "YOUR_QQ_APP_KEY");
            qZoneSsoHandler.addToSocialSDK();
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent(msgText);
            qzone.setTargetUrl(strUrl);
            qzone.setTitle(msgTitle);
            mController.setShareMedia(qzone);
			  
			Log.i("mstest", "fx-setShareMedia");
		
			String appID = "YOUR_WEIXIN_APP_ID";
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID,"YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,"YOUR_WEIXIN_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// 设置分享文字
			weixinContent.setShareContent(msgText);
			// 设置title
			weixinContent.setTitle(msgTitle);
			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(strUrl);
			mController.setShareMedia(weixinContent);
			// Called last, once every handler and content object has been configured.
			mController.openShare(getActivity(), false); 
		} catch (Exception e) {
			// Any failure while configuring or opening is only logged with its message; shareMsg
			// returns normally, so callers never see an error.
			Log.i("mstest", "err" + e.getMessage()); 
		}
	}
	 
	
}
