/*
 * Builds one theme preview page, chosen by the "type" argument: an asset image scaled to fit the
 * screen height, a download picture sized from two dimension resources, or a notice page with a
 * rating animation. On the notice page, startScaleAnimation shrinks the hand image. When that
 * ends, AnimationThread is queued on a single-thread executor and sends steps 1 to 6, 100 ms
 * apart, to AnimationHandler. The handler fills the five stars and then pops in the notice text.
 * The shared field index drives that sequence, and cancleScaleAnimation resets it to 1 along with
 * the stars and text so the sequence can play again.
 */
package com.zenlanor.cma.clauncher.theme;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.common.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewFragment extends Fragment {
	private ImageView mIvHand;
	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	
	private TextView tv_notice2;
	
	private ScaleAnimation scaleAnimation;
	
	private ScaleAnimation scaleAnimation2;
	
	private AnimationThread animationThread;
	
	private AnimationHandler animationHandler;
	
	private String mType;
	
	private String mPreviewPath;
	
	private ExecutorService mPoolExecutor;
	
	private int index = 1;
	
	/**
	 * Callers must supply a bundle with "type", and for IMAGE also "path", the asset path of the
	 * preview bitmap; onCreate reads the arguments without a null check.
	 */
	public static PreviewFragment newInstance(Bundle args) {
		PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// Types match case-insensitively; a type other than IMAGE, DOWNLOAD or NOTICE makes
		// onCreateView return a null view.
		mType = args.getString("type");
		if("IMAGE".equalsIgnoreCase(mType)){
			mPreviewPath = args.getString("path");
		}else if("DOWNLOAD".equalsIgnoreCase(mType)){
		}else{
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;

		if("IMAGE".equalsIgnoreCase(mType)){
			fragmentView = inflater.inflate(R.layout.preview_imageview_page, container, false);
			Bitmap previewBitmap = Util.getBitmapFromAssets(getActivity(), mPreviewPath);
			// When the asset cannot be loaded, the ImageView keeps the size and content set in the
			// layout.
			if(previewBitmap != null){
				ImageView iv = (ImageView) fragmentView.findViewById(R.id.preview_theme_image);
				// Height is the screen height minus 200 dp in pixels, and width keeps the bitmap's
				// aspect ratio; e.g. a 1920 px screen at density 3 gives 1920 - 600 = 1320, and a
				// 720x1280 bitmap gives 1320 * 720 / 1280 = 742 after integer division.
				int height = (int) (Util.getScreenHeight(getActivity()) - 200 * Util.getScreenDensity(getActivity()));
				int width = height * previewBitmap.getWidth() / previewBitmap.getHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				lp.height = height;
				lp.width = width;
				iv.setLayoutParams(lp);
				iv.setImageBitmap(previewBitmap);
			}
		}else if("DOWNLOAD".equalsIgnoreCase(mType)){
			fragmentView = inflater.inflate(R.layout.preview_download_page, container, false);
			ImageView iv = (ImageView) fragmentView.findViewById(R.id.preview_theme_download);
			// Reserves 132 dp and scales the width by the width/height ratio of the two dimension
			// resources; the params are changed in place before the view's first layout, so no
			// setLayoutParams call is made.
			int height = (int) (Util.getScreenHeight(getActivity()) - 132 * Util.getScreenDensity(getActivity()));
			int width = height * getActivity().getResources().getDimensionPixelSize(R.dimen.preview_download_width) / getActivity().getResources().getDimensionPixelSize(R.dimen.preview_download_height);
			iv.getLayoutParams().height = height;
			iv.getLayoutParams().width = width;
		}else if("NOTICE".equalsIgnoreCase(mType)){
			fragmentView = inflater.inflate(R.layout.preview_notice_page, container, false);
			
			mIvHand = (ImageView) fragmentView.findViewById(R.id.iv_hand);
			iv_star1 = (ImageView) fragmentView.findViewById(R.id.iv_star1);
			iv_star2 = (ImageView) fragmentView.findViewById(R.id.iv_star2);
			iv_star3 = (ImageView) fragmentView.findViewById(R.id.iv_star3);
			iv_star4 = (ImageView) fragmentView.findViewById(R.id.iv_star4);
			iv_star5 = (ImageView) fragmentView.findViewById(R.id.iv_star5);
			tv_notice2 = (TextView) fragmentView.findViewById(R.id.tv_notice2);
			
			// The no-argument Handler binds to the looper of the thread running onCreateView, so
			// handleMessage changes the star and text views on that thread.
			animationHandler = new AnimationHandler();
			animationThread = new AnimationThread();
			// One worker thread means repeated star sequences queue up and run one after another
			// rather than concurrently.
			mPoolExecutor = Executors.newSingleThreadExecutor();
			
			// Shrinks the hand to 80% around its top-left corner for 500 ms; its end listener is
			// the only place the star sequence is started.
			scaleAnimation = new ScaleAnimation(1f,0.8f,1f,0.8f,
					Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
			scaleAnimation.setDuration(500);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mPoolExecutor.execute(animationThread);
				}
			});
			
			// Grows the notice text from nothing to full size around its centre; fillAfter keeps
			// the final size once it ends.
			scaleAnimation2 = new ScaleAnimation(0f,1f,0f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation2.setDuration(500);
			scaleAnimation2.setFillAfter(true);
		}
		
		return fragmentView;
	}
	
	/**
	 * Valid only for a NOTICE page after onCreateView, since the hand view and animation are
	 * created only there.
	 */
	public void startScaleAnimation(){
		mIvHand.clearAnimation();
		mIvHand.setAnimation(scaleAnimation);
		scaleAnimation.start();
	}
	
	/**
	 * Every field is null-checked, so this can be called for any page type; resetting index to 1
	 * is what lets the next run of AnimationThread send messages again.
	 */
	public void cancleScaleAnimation(){
		if(scaleAnimation != null && scaleAnimation.isInitialized()){
			scaleAnimation.cancel();
		}
		if(scaleAnimation2 != null && scaleAnimation2.isInitialized()){
			scaleAnimation2.cancel();
		}
		
		if(iv_star1 != null){
			iv_star1.setBackgroundResource(R.drawable.star_empty);
		}
		if(iv_star2 != null){
			iv_star2.setBackgroundResource(R.drawable.star_empty);
		}
		if(iv_star3 != null){
			iv_star3.setBackgroundResource(R.drawable.star_empty);
		}
		if(iv_star4 != null){
			iv_star4.setBackgroundResource(R.drawable.star_empty);
		}
		if(iv_star5 != null){
			iv_star5.setBackgroundResource(R.drawable.star_empty);
		}
		if(tv_notice2 != null){
			tv_notice2.setVisibility(View.INVISIBLE);
		}
		index =1;
	}
	
	class AnimationHandler extends Handler{
		public AnimationHandler(){
			super();
		}
		
		public AnimationHandler(Looper L){
			super(L);
		}
		
		/**
		 * The step number travels in the message bundle: 1 to 5 fill the matching star, 6 reveals
		 * and animates the notice text, and other values do nothing.
		 */
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int index = msg.getData().getInt("index");
			switch(index){
			case 1 : iv_star1.setBackgroundResource(R.drawable.star_full); break;
			case 2 : iv_star2.setBackgroundResource(R.drawable.star_full); break;
			case 3 : iv_star3.setBackgroundResource(R.drawable.star_full); break;
			case 4 : iv_star4.setBackgroundResource(R.drawable.star_full); break;
			case 5 : iv_star5.setBackgroundResource(R.drawable.star_full); break;
			case 6 : 
				tv_notice2.clearAnimation();
				tv_notice2.setAnimation(scaleAnimation2);
				
				scaleAnimation2.startNow();
				tv_notice2.setVisibility(View.VISIBLE);
				break;
			default:	
			}
		}
	}
	
	class AnimationThread implements Runnable{

		@Override
		public void run() {
			// Each pass sends the current index and then increments it, so starting from 1 it
			// sends 1 through 6 over about 600 ms; if index is already 7, nothing is sent until
			// cancleScaleAnimation resets it.
			while(index < 7){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				msg.setData(bundle);
				index ++ ;
				animationHandler.sendMessage(msg);
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
        // shutdown stops new sequences from being accepted but lets one that is already queued run
        // to the end.
        if(mPoolExecutor != null) { //clear ThreadPool
            mPoolExecutor.shutdown();
        }
		super.onDestroy();
	}
}
