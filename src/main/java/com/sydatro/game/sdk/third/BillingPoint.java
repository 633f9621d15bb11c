/*
 * Describes one billing point: its id, a type that chooses dialog or direct handling in
 * payWithItem, and the image names the billing dialog uses.
 */
package com.sydatro.game.sdk.third;

public class BillingPoint {

	final ThirdSdkDelegate owner;
	
	/**
	 * 计费点ID
	 */
	public int pointId;
	
	/**
	 * 计费点类型
	 */
	public int type;
	
	/**
	 * 按钮图片
	 */
	public String buttonImage;
	
	/**
	 * 计费点描述图片名
	 */
	public String descImage;
	
	/**
	 * 计费点图片
	 */
	public String pointImage;
	
	public BillingPoint(ThirdSdkDelegate owner) {
		this.owner = owner;
	}
}
