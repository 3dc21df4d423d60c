/*
 * Holds one fixed set of configuration values as constants and exposes each through a getter. The
 * values cover numeric identifiers, a proxy address, a title, an external link and its label, a
 * launch target class name, a cache flag, and header, menu, footer and description styling. Every
 * instance field is final and set inline, so all instances return identical values and nothing
 * changes at runtime. Two values are static and can be read without an instance. toString reports
 * only the identity and link fields.
 */
package com.pelrolor.powercap.model;

public class PowerCapModel {
	/**
	 * Encoded text that getIMSI returns exactly as stored; nothing in this class parses or checks
	 * it.
	 */
	private static final String IMSI = "eyIsNDA1MDEsNDA0MDksNDA0MzYsNDA1MDQsNDA1MDUsNDA1MDYsNDA1MDcsNDA0MTgsNDA1MDksNDA1MTAsNDA1MTEsNDA0ODMsNDA0NjcsNDA1MTMsNDA1MTUsNDA0NTAsNDA0NTIsNDA1MTgsNDA1MTksNDA1MjAsNDA1MjEsNDA1MjIsNDA0ODUsIjp7ImlkIjoiNiIsIm5hbWUiOiJSZWxpYW5jZUoiLCJ0cGNnIjoiWSJ9LCIsNDA1ODAxLDQwNDI5LDQwNDI1LDQwNDQxLDQwNTgwMCw0MDU4MDIsNDA1ODA3LDQwNDM1LDQwNDM3LDQwNTgwMyw0MDU4MDksNDA0OTEsNDA1ODA4LDQwNTgwNCw0MDU4MDUsNDA0MzMsNDA0MjgsNDA1ODEyLDQwNTgwNiw0MDQ0Miw0MDU4MTAsNDA1ODExLDQwNDE3LCI6eyJpZCI6IjI0IiwibmFtZSI6IkFpcmNlbCIsInRwY2ciOiJOIn0sIiw0MDQ0OSw0MDU1Niw0MDU1Miw0MDQ0MCw0MDQxMCw0MDQ5OCw0MDQ5Niw0MDQwMyw0MDU1NSw0MDQ0NSw0MDQ5NSw0MDQzMSw0MDQ5Myw0MDQ5MCw0MDQ5Miw0MDQxNiw0MDU1Myw0MDQwMiw0MDQ3MCw0MDQ5NCw0MDU1NCw0MDQ5Nyw0MDU1MSwiOnsiaWQiOiIxMCIsIm5hbWUiOiJBaXJ0ZWwiLCJ0cGNnIjoiWSJ9LCIsNDA1ODE5LDQwNTg3NSw0MDU4NzYsNDA1ODQ0LDQwNTkyNyw0MDU4MTMsNDA1ODE0LDQwNTgxNSw0MDU4MjAsNDA1ODIxLDQwNTgyMiw0MDU5MjgsNDA1OTI5LDQwNTkyNiw0MDU4NzcsNDA1ODc4LDQwNTgxNiw0MDU4MTcsNDA1OTI1LDQwNTg3OSw0MDU4MTgsNDA1ODgwLCI6eyJpZCI6IjI1IiwibmFtZSI6IlVuaW5vciIsInRwY2ciOiJZIn0sIiw0MDQxMyw0MDU3NTEsNDA1NzUyLDQwNDg0LDQwNDExLDQwNDA1LDQwNDAxLDQwNTc1NCw0MDU3NTAsNDA0ODYsNDA0NDYsNDA0MzAsNDA1NzU2LDQwNDI3LDQwNDIwLDQwNTc1NSw0MDU3NTMsNDA0ODgsNDA0NjAsNDA0NDMsNDA0MTUsNDA1NjYsNDA1NjcsIjp7ImlkIjoiMyIsIm5hbWUiOiJWb2RhZm9uZSIsInRwY2ciOiJOIn0sIiw0MDUyNSw0MDUyNiw0MDUyNyw0MDUyOCw0MDUyOSw0MDUzMCw0MDUzMSw0MDUzMiw0MDUzMyw0MDUzNCw0MDUzNSw0MDUzNiw0MDUzOCw0MDUzNyw0MDUzOSw0MDU0MCw0MDU0MSw0MDU0Miw0MDU0Myw0MDU0NCw0MDU0NSw0MDU0Niw0MDU0NywiOnsiaWQiOiI1IiwibmFtZSI6IlRhdGFEb0NvTW9KIiwidHBjZyI6IlkifSwiLDQwNDA3LDQwNTg0NSw0MDU3MCw0MDQwNCw0MDQyNCw0MDQxMiw0MDQ4Miw0MDU4NDYsNDA0NDQsNDA0MTksNDA1ODQ4LDQwNDc4LDQwNDIyLDQwNTc5OSw0MDU4NDksNDA1ODUwLDQwNDE0LDQwNDg3LDQwNTg1Miw0MDQ4OSw0MDQ1Niw0MDU4NTMsIjp7ImlkIjoiMTEiLCJuYW1lIjoiSWRlYSIsInRwY2ciOiJZIn19";
	/**
	 * Always null, so any caller of getCACHE_PRODUCTS must handle a null result.
	 */
	private static final String CACHE_PRODUCTS  = null;
	private final String proxy="http://www.proxy-service.example";
	private final int gameId=4545;
	private final int serviceProvider=19;
	/**
	 * The trailing l is required because this value is far larger than Integer.MAX_VALUE
	 * (2147483647) and would not compile as an int literal.
	 */
	private final long sessionId=161026115651200016l;
	private final int channelId=25;
	private final String title="HamsterGoGo_A_9Games";
	private final String moreLink="http://android.oms.apps.opera.com/en_us/?vendor_id=VENDOR_ID";
	private final String moreLinkName="More Game";
    private final int themeId=8;
	private final String theme_name="GameHub";
	/**
	 * A single char flag rather than a boolean; getIscustomsetting returns it as a raw char.
	 */
	private final char iscustomsetting='D';
	private final String header_face_font="DEFAULT";
	/**
	 * Font style and size are stored as decimal text, so any consumer that needs a number must
	 * parse it, for example "25" to 25.
	 */
	private final String header_style_font="1";
	private final String header_size_font="25";
	/**
	 * Colours are six hex digits with no leading '#', for example "135AB0" or "FFFFFF".
	 */
	private final String headerbgclr="135AB0";
	private final String headfontcolor="FFFFFF";
	private final String headerText="GameHub";
	private final char isheaderimg='N';
	private final String menu_face_font="DEFAULT";
	private final String menu_style_font="0";
	private final String menu_size_font="20";
	private final String menufontclr="000000";
	private final String footer_face_font="DEFAULT";
	private final String footer_style_font="1";
	private final String footer_size_font="25";
	private final String footerbgclr="135AB0";
	private final String footfontcolor="FFFFFF";
	private final String footerText="2015 copyright year";
	private final String canvasbgc="FFFFFF";
	private final String selectbarclr="CCCCCC";
	private final String selectfontclr="B3562E";
	private final String nonselectbarclr="BEBEBE";
	/**
	 * Both dimensions are plain int constants equal to 20.
	 */
	private final int aWidth=20;
	private final int aHeight=20;
	/**
	 * Both image fields are null, so getHeaderImg and getFooterImg always return null.
	 */
	private final String headerImg=null;
	private final String footerImg=null;
	private final String descr_bgclr="FFF6D4";
	private final String descr_fontcolor="808080";
	private final String descr_face_font="DEFAULT";
	private final String descr_style_font="2";
	private final String descr_size_font="15";
	/**
	 * A fully qualified class name kept as text. It lies in a different package from this class.
	 */
	private final String targetActivityName="cn.solrelin.game.saveMouse.SplashActivity";
	/**
	 * Fixed at false, so isCache never reports true.
	 */
	private final boolean cache=false;

	/**
	 * Static, so the encoded value can be read without creating a PowerCapModel.
	 */
	public static String getIMSI() {
		return IMSI;
	}

	public static String getCACHE_PRODUCTS() {
		return CACHE_PRODUCTS;
	}

	public boolean isCache() {
		return cache;
	}

	public String getTargetActivityName() {
		return targetActivityName;
	}

	public int getGameId() {
		return gameId;
	}

	public String getTitle() {
		return title;
	}

	public int getServiceProvider() {
		return serviceProvider;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getProxy() {
		return proxy;
	}


	public String getMoreLinkName() {
		return moreLinkName;
	}

	public String getMoreLink() {
		return moreLink;
	}

	/**
	 * Produces pipe-separated key:value pairs in a fixed order with no trailing separator. The
	 * output begins "gameId:4545|title:HamsterGoGo_A_9Games|serviceProvider:19|…" and ends with
	 * the moreLink URL. Theme, styling and IMSI values are left out.
	 */
	@Override
	public String toString() {
		// Calling toString() on title, moreLinkName and moreLink cannot fail because each is a
		// non-null inline constant. Numbers go through String.valueOf before being appended.
		return new StringBuilder("gameId:").append(String.valueOf(gameId)).
				append("|").append("title:").append(title.toString()).
				append("|").append("serviceProvider:").append(String.valueOf(serviceProvider)).
				append("|").append("sessionId:").append(String.valueOf(sessionId)).
				append("|").append("channelId:").append(String.valueOf(channelId)).
				append("|").append("proxy:").append(proxy).append("|")
				.append("moreLinkName:").append(moreLinkName.toString()).
				append("|").append("moreLink:").append(moreLink.toString())
				.toString();
	}

	public int getThemeId() {
		return themeId;
	}

	public String getTheme_name() {
		return theme_name;
	}

	/**
	 * Returns the raw flag character ('D'), not a parsed boolean.
	 */
	public char getIscustomsetting() {
		return iscustomsetting;
	}

	public String getHeader_face_font() {
		return header_face_font;
	}

	public String getHeader_style_font() {
		return header_style_font;
	}

	public String getHeader_size_font() {
		return header_size_font;
	}

	public String getHeaderbgclr() {
		return headerbgclr;
	}

	public String getHeadfontcolor() {
		return headfontcolor;
	}

	public String getHeaderText() {
		return headerText;
	}

	/**
	 * Returns 'N' as a char. The image getters below return null on their own and do not consult
	 * this flag.
	 */
	public char getIsheaderimg() {
		return isheaderimg;
	}

	public String getMenu_face_font() {
		return menu_face_font;
	}

	public String getMenu_style_font() {
		return menu_style_font;
	}

	public String getMenu_size_font() {
		return menu_size_font;
	}

	public String getMenufontclr() {
		return menufontclr;
	}

	public String getFooter_face_font() {
		return footer_face_font;
	}

	public String getFooter_style_font() {
		return footer_style_font;
	}

	public String getFooter_size_font() {
		return footer_size_font;
	}

	public String getFooterbgclr() {
		return footerbgclr;
	}

	public String getFootfontcolor() {
		return footfontcolor;
	}

	public String getFooterText() {
		return footerText;
	}

	public String getCanvasbgc() {
		return canvasbgc;
	}

	public String getSelectbarclr() {
		return selectbarclr;
	}

	public String getSelectfontclr() {
		return selectfontclr;
	}

	public String getNonselectbarclr() {
		return nonselectbarclr;
	}

	/**
	 * The lowercase a after get mirrors the field name aWidth, so callers must use this exact
	 * spelling.
	 */
	public int getaWidth() {
		return aWidth;
	}

	public int getaHeight() {
		return aHeight;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public String getFooterImg() {
		return footerImg;
	}

	public String getDescr_bgclr() {
		return descr_bgclr;
	}

	public String getDescr_fontcolor() {
		return descr_fontcolor;
	}

	public String getDescr_face_font() {
		return descr_face_font;
	}

	public String getDescr_style_font() {
		return descr_style_font;
	}

	/**
	 * Returns text ("15") rather than an int, like the other size getters.
	 */
	public String getDescr_size_font() {
		return descr_size_font;
	}


}
