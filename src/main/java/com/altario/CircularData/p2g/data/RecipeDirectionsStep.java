/*
 * Holds one directions step, whose number orders it among the others.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * One step of a recipe's directions. Steps sort by their number.
 */
public class RecipeDirectionsStep implements Comparable<RecipeDirectionsStep>, Serializable {

	private int stepNumber;
	private String text;

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int compareTo(RecipeDirectionsStep other) {
		// Uses explicit checks, not subtraction, which could overflow. Step 3 against step 7 gives
		// -1, and equal numbers give 0.
		return stepNumber < other.stepNumber ? -1 : (stepNumber == other.stepNumber ? 0 : 1);
	}
}
