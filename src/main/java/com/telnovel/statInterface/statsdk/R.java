package com.telnovel.statInterface.statsdk;

public final class R {
	public static final class id {
		public static final int auto = 0x7f090025;
		public static final int none = 0x7f0900b8;
	}
   public static final class drawable {
        public static final int app_icon_notify=0x7f080089;
		public static final int icon_notify=0x7f0800be;
    }
}
