/*
 * Holds two animation fields and loads the del_down animation resource on request through
 * AnimationUtils.
 */
package com.quabevia.ict.xsgj.lnwqt.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

public class Animations {
	
	//定义动画
	Animation DelUp;
	Animation DelDown;
	
	/**
	 * Loads a new Animation on each call; DelUp and DelDown are not assigned here.
	 */
	public Animation getDownAnimation(Context context) { 
		return AnimationUtils.loadAnimation(context, R.anim.del_down);
	}

}
