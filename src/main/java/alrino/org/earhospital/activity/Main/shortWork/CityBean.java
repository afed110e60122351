/*
 * Serializable holder for one selectable entry, with loginName, PersionID, buMen, a display name,
 * its initial and a selection flag. getCityName and setCityName work on the name field, and
 * getNameSort and setNameSort work on firstAlpha. CityActivity fills firstAlpha with an uppercase
 * letter and toggles isSelector.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import java.io.Serializable;

public class CityBean implements Serializable {

	private String loginName;
	private String PersionID;
	private boolean isSelector;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPersionID() {
		return PersionID;
	}

	public void setPersionID(String persionID) {
		PersionID = persionID;
	}

	public boolean isSelector() {
		return isSelector;
	}

	public void setSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}

	private String buMen;

	public String getBuMen() {
		return buMen;
	}

	public void setBuMen(String buMen) {
		this.buMen = buMen;
	}

	private String name;
	private String firstAlpha;

	public String getCityName() {

		return name;
	}

	public void setCityName(String name) {
		this.name = name;
	}

	public String getNameSort() {

		return firstAlpha;
	}

	public void setNameSort(String firstAlpha) {

		this.firstAlpha = firstAlpha;
	}
}
