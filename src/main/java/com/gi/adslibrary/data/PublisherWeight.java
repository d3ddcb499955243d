package com.gi.adslibrary.data;

/**
 * A publicity id with its weight in a country's list. Sorting puts the higher weight first.
 */
public class PublisherWeight implements Comparable<PublisherWeight> {

	// Attributes
	private int id;
	private int weight;

	// Getters
	public int getId() { return id; }
	public int getWeight() { return weight; }

	// Setters
	public void setId(int id) { this.id = id; }
	public void setWeight(int weight) { this.weight = weight; }

	/**
	 * Integer.compare cannot overflow the way subtracting weights could. Only weight decides the
	 * order; the ids play no part.
	 */
	@Override
	public int compareTo(PublisherWeight another) {
		// The arguments are swapped so that higher weights come first.
		return Integer.compare(another.getWeight(), this.weight);
	}
}
