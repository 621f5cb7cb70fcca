package com.yy.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.common.ReportLog;

@SuppressLint("SetJavaScriptEnabled")
public class YYPasAnalyseAgent extends YYBaseAnalyseAgent {

	public YYPasAnalyseAgent(Context context) {
		super(context);
	}

	/**
	 * Set the product. A product different from the current one starts a new
	 * session.
	 * 
	 * @param product
	 */
	@Override
	public void setProduct(final String product) {
		// A null or empty current product never starts a new session. The new session is created
		// before the base class stores the new product.
		if (!TextUtils.isEmpty(sessionBuilder.getPro())
				&& !sessionBuilder.getPro().equals(product)) {
			ReportLog.d("setProduct->createSession() be called");
			createNewSession("setProduct()");
		}
		super.setProduct(product);
	}

}
