package com.evneren.lib.bi;

public final class R
{
	private R() {}

	public static final class string {
		private string() {}

		public static final int app_name = com.evneren.flash.R.string.app_name;
	}
}
