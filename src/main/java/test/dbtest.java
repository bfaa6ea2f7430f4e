/*
 * Pairs institution names with database names by list position and prints the pair for the
 * selected institution.
 */
package test;

import java.io.IOException;

public class dbtest {

	public static void main(String[] args) throws IOException {
		String ins="[Fenvira , edu]";
		String db="[classledb , edudb]";
		String[] mm=ins.replace("[","").replace("]","").split(",");
		String[] dbs=db.replace("[","").replace("]", "").split(",");
		String select="edu";
		for(int i=0;i<mm.length;i++) {
			// Whitespace is stripped because split leaves spaces around entries; "edu" matches
			// index 1 and prints edu--->edudb.
			if(mm[i].replaceAll("\\s","").equals(select)) {
				System.out.println(mm[i].replaceAll("\\s","")+"--->"+dbs[i].replaceAll("\\s",""));
			}
		}
		// dbs[0] still keeps its trailing space, "classledb ".
		System.out.println(dbs[0]);
	}

}
