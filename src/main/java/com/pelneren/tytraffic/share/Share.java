package com.pelneren.tytraffic.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands text or a picture to the apps that take Android's share intent.
 */
public class Share {

	private Context context;

	public Share(Context context) {
		this.context = context;
	}

	/* 分享文字 */
	public void ShareUrl(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks the user for the target app every time instead of using a default.
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	/* 分享截图，附客户端地址 */
	public void SharePic(String pngPath, String clientUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		// The picture is passed as a file Uri, so the receiving app must be able to read that
		// path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pngPath)));
		intent.putExtra(Intent.EXTRA_TEXT, "客户端地址" + clientUrl);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

}
