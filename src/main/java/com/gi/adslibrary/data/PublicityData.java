/*
 * Bean describing one ad publisher: numeric id, name, publisher id, a string-keyed parameter map,
 * a weight and an interstitial flag. Fields are set only through setters with no validation, so
 * unset fields keep Java defaults.
 */
package com.gi.adslibrary.data;

import java.util.HashMap;

public class PublicityData {

	// Keys used to retrieve params from Mobclix ads 
	public static final String KEY_PARAMETER_MOBCLIX_ADMOB_ID = "Admob_Publisher_Id";
	
	// Attributes
	private int id;
	private String name;
	private String publisherID;
	/**
	 * Stays null until setParameters is called; the getter returns this same map, not a copy.
	 */
	private HashMap<String,String> parameters;
	/**
	 * Defaults to 0 and takes any int, negatives included; no range is enforced here.
	 */
	private int weight;
	private boolean hasInterstitial;
	
	// Getters
	public int getId()
	{
		return this.id;
	}
	public String getName() 
	{ 
		return name; 
	}
	public HashMap<String,String> getParameters()
	{
		return this.parameters;
	}
	public String getPublisherID() 
	{ 
		return publisherID; 
	}
	public int getWeight() 
	{ 
		return weight; 
	}
	public boolean hasInterstitial() {
		return hasInterstitial;
	}
	
	// Setters
	public void setHasInterstitial(boolean hasInterstitial) {
		this.hasInterstitial = hasInterstitial;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public void setName(String name) 
	{ 
		this.name = name; 
	}
	public void setParameters(HashMap<String,String> parameters)
	{
		this.parameters= parameters;
	}
	public void setPublisherID(String publisherID) 
	{ 
		this.publisherID = publisherID; 
	}
	public void setWeight(int weight) 
	{ 
		this.weight = weight; 
	}
}
