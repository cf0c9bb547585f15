/*
 * Immutable pair of a background color int and a display text, both set in the constructor.
 */
package com.dalnorex.sunjincnsfa.dept.data;

public class DeptChoiceData 
{
	private int mBackgroundColor = 0;
	private String mText = null;
	
	public DeptChoiceData(int backgroundColor, String text)
	{
		mBackgroundColor = backgroundColor;
		mText = text;
	}

	public int getBackgroundColor() 
	{
		return mBackgroundColor;
	}
	
	public String getText() 
	{
		return mText;
	}
	
}
