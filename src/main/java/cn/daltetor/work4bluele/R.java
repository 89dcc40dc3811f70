package cn.daltetor.work4bluele;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 2130837835;
	}

	public static final class string {
		public static final int app_name = 2131099698;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131296268;
		public static final int AppTheme = 2131296399;
	}

}
