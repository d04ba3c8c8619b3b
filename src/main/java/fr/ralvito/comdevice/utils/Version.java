/*
 * Parses a dotted version string into three upper-cased fields, turning spaces into underscores
 * and padding missing fields with "0"; for example "1.2 beta" becomes "1.2_BETA.0".
 */
package fr.ralvito.comdevice.utils;

import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Versionnage simple avec 3 number de version elment separes par .
 */
public final class Version implements Serializable {
	private static final String SEPARATOR=".";
	private static final String ZERO="0";

	private final String v[];

	private boolean corrupted=false;

	public Version(String s){
		v=new String[3];
		String tmp=s;
		// A null or empty string yields "0.0.0".
		if (tmp==null)
			tmp="";
		tmp=tmp.toUpperCase(Locale.FRANCE);
		tmp=tmp.replaceAll(" ", "_");

		// StringTokenizer skips empty tokens, so "1..3" reads as "1.3.0".
		StringTokenizer st=new StringTokenizer(tmp,SEPARATOR);
		int i=0;
		while (st.hasMoreTokens()){
			v[i]=st.nextToken();
			if (StringUtils.isEmpty(v[i]))v[i]=ZERO;
			i++;
		}
		for (int j=i; j<3;j++)
			v[j]=ZERO;
	}

	public Version(Version version){
		// Copies the fields only; the corrupted flag starts false in the copy.
		v=version.v.clone();
	}

	public String getMajor(){
		return v[0];
	}

	public void setCorrupted(boolean corrupted){
		this.corrupted=corrupted;
	}

	public boolean isCorrupted(){
		return corrupted;
	}

	@Override
	public String toString(){
		return v[0]+SEPARATOR+v[1]+SEPARATOR+v[2];
	}
}
