/*
 * Reply to the second registration step: the base state plus a step number.
 */
package com.nordetix.forsnapchat.bean.response;

public class Register2Back extends ResponseBase {

	private int step;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

}
