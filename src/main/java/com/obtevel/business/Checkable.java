/*
 * Defines what a checked project element exposes: a display name, a validity flag and a set of
 * check points. Each check point carries the element it concerns, a gravity, a message and an
 * action to run, and one built without an action gets an action that does nothing. Gravity values
 * show as localized labels through their toString overrides.
 */
package com.obtevel.business;

import com.tscommon.Resource;

import java.util.Set;

public interface Checkable
{
	public String getName();
	public boolean isValid();
	public Set<CheckPoint> getCheckPointsToCheck();
	class CheckPoint
	{
		private final Checkable checkable;
		private final CheckPointGravity checkPointGravity;
		private final String message;
		private final CheckPointAction checkPointAction;
		
		/**
		 * Fills in a do-nothing action, so getCheckPointAction never returns null for points built
		 * this way.
		 */
		public CheckPoint(Checkable checkable, CheckPointGravity checkPointGravity, String message)
		{
			this(checkable,checkPointGravity,message,new NullCheckPointAction());
		}
		
		public CheckPoint(Checkable checkable, CheckPointGravity checkPointGravity, String message,
			CheckPointAction checkPointAction)
		{
			this.checkable=checkable;
			this.checkPointGravity=checkPointGravity;
			this.message=message;
			this.checkPointAction=checkPointAction;
		}
		public Checkable getCheckable()
		{
			return checkable;
		}
		public CheckPointGravity getCheckPointGravity()
		{
			return checkPointGravity;
		}
		public String getMessage()
		{
			return message;
		}
		public CheckPointAction getCheckPointAction()
		{
			return checkPointAction;
		}
	}
	public static interface CheckPointAction
	{
		public void doAction();
	}
	/**
	 * Default action used by the three-argument constructor; calling doAction has no effect.
	 */
	static class NullCheckPointAction
		implements
		CheckPointAction
	{
		@Override
		public void doAction()
		{
		}
	}
	static public enum CheckPointGravity
	{
		INFO
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("information");
			}
		},
		WARNING
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("avertissement");
			}
		},
		ERROR
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("erreur");
			}
		};
		/**
		 * Declared abstract so that every constant must supply its own label-based text.
		 */
		@Override
		public abstract String toString();
	}
}
