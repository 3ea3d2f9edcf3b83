/*
 * Runs the corpus experiment in Main once, passing "0.5" as its threshold.
 */
package spreadsheet.corpusProcessing;

public class Run{
    public static void main(String args[]){
    	String[] arg = {"0.5"};
        for(int order = 0; order <= 0; order++) {
        	Main.main(new String[]{arg[0]}); 	
    }

	
}
}
