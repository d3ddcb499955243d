/*
 * Shared base for the AdMob custom events. It parses the semicolon-separated server parameter into
 * a map with lower-cased keys and offers typed lookups with defaults. It also has a helper that
 * pulls a view out of its parent layout, and subclasses supply cleanAds and getPublisher.
 */
package com.gi.adslibrary.mediation;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class BasicMediationEvent implements IMediationEvent {
	
	private static final String PARAM_ASIGNATOR = "=";
	private static final String PARAM_SEPARATOR = ";";
	private static final String TAG = BasicMediationEvent.class.getSimpleName();
		
	protected boolean readyToClean = false;
	
	/**
	 * Splits on ";" and then on "=", keeping the first two parts of each piece. For example
	 * "ID=a1;pub=b2;x" gives {id=a1, pub=b2}, and "x" is skipped because it has no value. Keys are
	 * lower-cased and values keep their case. Null or empty input, or input made only of ";"
	 * characters, gives null.
	 */
	public Map<String, String> checkParameters(String serverParameter) {
		
		Map<String, String> resultParameters = null;
		if(serverParameter != null && serverParameter.length() > 0) {
			String[] parameters = serverParameter.split(PARAM_SEPARATOR);
			if(parameters != null && parameters.length > 0){
				resultParameters = new HashMap<String,String>();
				for (String parameter : parameters) {
					String[] paramValueArray = parameter.split(PARAM_ASIGNATOR);
					if(paramValueArray != null && paramValueArray.length > 1)
						resultParameters.put(paramValueArray[0].toLowerCase(), paramValueArray[1]);
				}				
			}
		}
		
		return resultParameters;
	}
	
	@Override
	public abstract boolean cleanAds();
	
	/**
	 * Returns null when the key is absent; otherwise true only for "true" in any letter case.
	 */
	public Boolean getParameterBoolean(Map<String, String> parameters, String key){
		Boolean resultB = null;
		if(parameters.containsKey(key)) {
			try {
				resultB = Boolean.parseBoolean(parameters.get(key));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return resultB;
	}
	
	/**
	 * Gives 0 when the key is absent or its value is not an integer, so a real 0 can't be told
	 * apart from a missing value.
	 */
	public int getParameterInt(Map<String, String> parameters, String key){
		int resultI = 0;
		if(parameters.containsKey(key)) {
			try {
				resultI = Integer.parseInt(parameters.get(key));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return resultI;
	}
	
	/**
	 * An absent key gives "" rather than null.
	 */
	public String getParameterString(Map<String, String> parameters, String key){
		String resultS = "";
		if(parameters.containsKey(key)) {
			try {
				resultS = parameters.get(key);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return resultS;
	}
	
	public abstract String getPublisher();
	
	/**
	 * Takes the view out of the layout that holds it, so that another layout can add it.
	 */
	protected static <V extends View> V detach(V view) {
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}
	
	public boolean isReadyToClean(){
		return this.readyToClean;
	}
	
	public void setReadyToClean(boolean isReadyToClean){
		this.readyToClean = isReadyToClean;
	}
}
