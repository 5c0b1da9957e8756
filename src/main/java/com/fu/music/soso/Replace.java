/*
 * Replaces every occurrence of one substring with another by repeatedly splicing out the first
 * remaining occurrence.
 */
package com.fu.music.soso;

/**
 * 替换字符串
 */
public class Replace {
	
	/**
	 * 将str中所有的from替换为to
	 * 
	 */
	public static String YYReplace( String str, String from, String to ){
	    int index = 0;
	    int tk = from.length();

	    if( str.indexOf( from )>-1 ){
	        while( str.indexOf( from,index )>-1 ){
	            int L = str.length();
	            // For example, removing "(" from "(345)": the match is at 0, so the string becomes
	            // "345)" and the loop ends.
	            if( str.indexOf( from )==0 ){
	                str = to + str.substring( tk,L );
	                continue;
	            }else{
	                int ti = str.indexOf( from );
	                int tE = ti+tk;
	                str = str.substring( 0,ti )+to + str.substring( tE,L );
	                index = (ti+to.length()-tk) + 1;
	            }
	        }
	    }
	    return str;
	}

}
