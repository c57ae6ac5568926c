/*
 * Checks one targeting condition from the A/B config against the device. checkCondition picks a
 * device value by condition name (channel, new-user flag, country or app version), and isEligible
 * compares it with the configured value under a relation code.
 */
package com.qq.tools.gruoptest.abBean;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

public class CompreCondition {
	@SerializedName("name")
	private String name = "";
	@SerializedName("relation")
	private String relation = "";
	@SerializedName("value")
	private String value = "";

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setRelation(String relation){
		this.relation = relation;
	}

	public String getRelation(){
		return relation;
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	/**
	 * Unknown names return false without any comparison; newUser maps the stored flag, which
	 * defaults to true when unset, to "1" or "0".
	 */
	public boolean checkCondition(){
		boolean lastState = false;
		switch(getName()){
			case "channel":
				// Wrapping the device value in commas lets CT match whole list entries: ",gp," is
				// found in ",gp,huawei," but not in ",gpx,".
				lastState = isEligible(","+ToolsUtil.getChannelName()+",", getValue(), getRelation(), getName());
				break;
			case "newUser":
				lastState = isEligible(Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true)?"1":"0",  getValue(), getRelation(), getName());
				break;
			case "country":
				lastState = isEligible(","+ToolsUtil.getSystemCountry()+",", getValue(), getRelation(), getName());
				break;
			case "version":
				lastState = isEligible(ToolsUtil.getVersionName(), getValue(), getRelation(), getName());
				break;
		}

		return lastState;
	}

	/**
	 * Versions pack into major*1000000+minor*1000+patch, so 2.3.15 becomes 2003015. A source with
	 * fewer than three parts leaves both at 0, a short target leaves only the target at 0, and a
	 * non-numeric part throws NumberFormatException.
	 */
	private boolean isEligible(String sourceValue, String targetValue, String relation, String conditionName){
		boolean isEligible =true;
		//进行版本比较
		int intSourceVer = 0;
		int intTargetVer = 0;
		if (conditionName.equals("version")){
			String[] splitSourceVer = sourceValue.split("\\.");
			if (splitSourceVer.length >= 3){
				intSourceVer = Integer.parseInt(splitSourceVer[2])+
						Integer.parseInt(splitSourceVer[1])*1000+
						Integer.parseInt(splitSourceVer[0])*1000000;

				String[] splitTartgetVer = targetValue.split("\\.");
				if (splitTartgetVer.length >= 3){
					intTargetVer = Integer.parseInt(splitTartgetVer[2])+
							Integer.parseInt(splitTartgetVer[1])*1000+
							Integer.parseInt(splitTartgetVer[0])*1000000;
				}
			}
		}

		//判断 过滤关系
		switch (relation){
			// LT, GT, GE and LE compare only the packed ints, which stay 0 for non-version names,
			// so GE on a channel always passes and LT always fails.
			case "LT":
				if (!(intSourceVer < intTargetVer)){
					Util_Loggers.LogE("LT===="+intTargetVer+"LT==="+intSourceVer);
					isEligible = false;
				}
				break;
			case "GT":
				if (!(intSourceVer > intTargetVer)){
					Util_Loggers.LogE("GT===="+intTargetVer+"GT==="+intSourceVer);
					isEligible = false;
				}
				break;
			case "GE":
				if (!(intSourceVer >= intTargetVer)){
					Util_Loggers.LogE("GE===="+intTargetVer+"GE==="+intSourceVer);
					isEligible = false;
				}
				break;
			case "LE":
				if (!(intSourceVer <= intTargetVer)){
					Util_Loggers.LogE("LE===="+intTargetVer+"LE==="+intSourceVer);
					isEligible = false;
				}
				break;
			// EQ, NE, CT and NC compare strings; CT and NC test whether the configured value
			// contains the device value.
			case "EQ":
				if (!(targetValue.equals(sourceValue))){
					Util_Loggers.LogE("EQ===="+targetValue+"EQ==="+sourceValue);
					isEligible = false;
				}
				break;
			case "NE":
				if (!(!targetValue.equals(sourceValue))){
					Util_Loggers.LogE("NE===="+targetValue+"NE==="+sourceValue);
					isEligible = false;
				}
				break;
			case "CT":
				if (!(targetValue.contains(sourceValue))){
					Util_Loggers.LogE("CT===="+targetValue+"CT==="+sourceValue);
					isEligible = false;
				}
				break;
			case "NC":
				if (!(!targetValue.contains(sourceValue))){
					Util_Loggers.LogE("NC===="+targetValue+"NC==="+sourceValue);
					isEligible = false;
				}
				break;
			// An unknown relation leaves the result true.
			default:
				Util_Loggers.LogE("No judgment condition entered, default return true");
				break;
		}
		return isEligible;
	}

	@Override
	public String toString() {
		return "CompreCondition{" +
				"name='" + name + '\'' +
				", relation='" + relation + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
