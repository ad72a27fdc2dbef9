/*
 * Breaks text into lines that fit a pixel width, and keeps a static error message that can be
 * painted on screen and scrolled. Tokenize splits the input after each space or newline,
 * WrapString fills lines greedily token by token, and WrapWord cuts any single token wider than a
 * line. The DashFont and Font overloads share the same line logic; only the DashFont WrapWord
 * prefers breaks after '@' or '.'. drawError wraps error with the current Graphics font once and
 * caches the lines in errorMsg, over which error_scroll moves error_offset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordWrap {

    public final static boolean log_errors=false;
    public static String error="ok\n";
    /**
     * Wrapped lines of error, built on the first drawError; error_scroll needs it to be set.
     */
    public static String[] errorMsg=null;
    /**
     * Zero or negative number of lines the error display is shifted by, clamped in error_scroll.
     */
    private static int error_offset=0;

    //these are class static, so no instances are needed, so the constructor is made private
    private WordWrap(){

    }

    public static void drawError(Graphics g, int width, int height){
        int clipOldX=g.getClipX();
        int clipOldY=g.getClipY();
        int clipOldDX=g.getClipWidth();
        int clipOldDY=g.getClipHeight();

        Font f=g.getFont();
        int yoffset=0;
        int yspacing=f.getHeight();

        int line=0;

        // Once wrapped, the lines are reused, so later calls with another width do not rewrap
        // them.
        if (errorMsg==null){
            errorMsg = WordWrap.WrapString(width, WordWrap.error, f);
        }
        g.setColor(0x000000);
        g.setClip(0,yoffset,width,yoffset+yspacing*errorMsg.length);
        g.fillRect(0, yoffset, width, yoffset+yspacing*errorMsg.length);
        g.setColor(0xff5500);
        int lines_viewable=Math.min(yspacing*errorMsg.length, height);
        // Line i shows errorMsg[i - error_offset], so an offset of -2 starts the display at the
        // third line; indexes past the end are skipped.
        for (int i=0; i<lines_viewable; i++)
            if (i-error_offset<errorMsg.length)
                g.drawString(""+errorMsg[i-error_offset],0,yoffset+(yspacing*line++),Graphics.TOP|Graphics.LEFT);
        g.setClip(clipOldX, clipOldY, clipOldDX, clipOldDY);
    }

    public static void setError(String str){
    }

    public static void appendError(String str){
    }

    /**
     * Clamps the new offset to between -errorMsg.length and 0: offset -2 scrolled by -3 on a
     * 4-line message ends at -4.
     */
    public static void error_scroll(int lines){
        int newoffset=error_offset+lines;
        if (newoffset>0)
            newoffset=0;
        if (newoffset<-errorMsg.length)
            newoffset=-errorMsg.length;
        error_offset=newoffset;
    }

    private static Vector Tokenize(String InputString){
        InputString=InputString.trim();
        Vector Output = new Vector();
        int CurrentWordStart=0;

        // Each space or newline ends a token and stays at its end, so "a b\nc" gives "a ", "b\n"
        // and "c"; two spaces in a row give a token of just a space.
        for (int i=0; i < InputString.length(); i++) {
            if ((InputString.charAt(i) == ' ') || (InputString.charAt(i) == '\n')) {
                Output.addElement(InputString.substring( CurrentWordStart, i+1));
                CurrentWordStart=i+1;
            }
        }
        // The tail after the last separator is always added, so empty input gives one empty token.
        Output.addElement(InputString.substring(CurrentWordStart,InputString.length()));
        return Output;
    }

    /**
     * This breaks one word that is too wide for the line. It prefers to break just after the last
     * '@' of the part that still fits, then after the last '.', and otherwise one character before
     * the overflow point.
     */
    private static Vector WrapWord(int WrapWidth, String InputString, DashFont font){
        Vector Output = new Vector();
        int CurrentWordStart=0;

        // i runs up to the full length so the whole remainder gets measured; each overflow emits
        // the piece before it and restarts from there.
        for (int i=0; i <= InputString.length(); i++) {
            String StrToCheck=InputString.substring(CurrentWordStart, i);
            int StrToCheckWidth=font.stringWidth(StrToCheck);
            if (StrToCheckWidth > WrapWidth){

                // Searches only up to i-2, the last character of the part that still fits: with
                // 10-pixel cells and width 30, "ab.cdefg" overflows at "ab.c" and breaks after the
                // '.', giving "ab.", "cde" and "fg".
                int periodCheck = InputString.lastIndexOf('.',i-2);
                int atSymbolCheck = InputString.lastIndexOf('@',i-2);
                if ((atSymbolCheck >= CurrentWordStart)){
                    Output.addElement(InputString.substring(CurrentWordStart, atSymbolCheck+1));
                    CurrentWordStart=atSymbolCheck+1;
                }
                else if ((periodCheck >= CurrentWordStart)){
                    Output.addElement(InputString.substring(CurrentWordStart, periodCheck+1));
                    CurrentWordStart=periodCheck+1;
                }
                else{
                    // With no '@' or '.', the piece is the longest prefix that fits: "abcdefgh" at
                    // width 30 with 10-pixel cells yields "abc", "def" and "gh".
                    Output.addElement(InputString.substring(CurrentWordStart, i-1));
                    CurrentWordStart=i-1;
                }
            }
        }
        Output.addElement(InputString.substring(CurrentWordStart, InputString.length()));
        return Output;
    }

    //this is main string wrapping function
    //returns String[] - String array
    public static String[] WrapString(int WrapWidth, String InputString, DashFont font){
        Vector TStringVector = Tokenize(InputString);
        Vector Output = new Vector();
        int CurWord=0;
        int CurLineStart=0;
        String LineToCheck = "";
        String wordToAdd = "";
        int NumOfWordsInCurrentLine = 0;

        for (CurWord=0; CurWord < TStringVector.size(); CurWord++) {

            wordToAdd = (String)TStringVector.elementAt(CurWord);
            int LineToCheckWidth = font.stringWidth(LineToCheck+wordToAdd);
            // A token that does not fit either closes the current line or, on an empty line, is
            // split by WrapWord.
            if (LineToCheckWidth > WrapWidth){
                if (NumOfWordsInCurrentLine == 0){
                    Vector WordWrapOut = WrapWord(WrapWidth, LineToCheck+wordToAdd ,font);
                    for (int i=0; i< WordWrapOut.size()-1; i++){
                        Output.addElement(((String)WordWrapOut.elementAt(i)).trim());
                    }
                    // The last piece of a split word stays open, so the next words can still be
                    // added after it, unless the word ends in a newline.
                    LineToCheck = (String)WordWrapOut.elementAt(WordWrapOut.size()-1);
                    NumOfWordsInCurrentLine = 1;
                    if (wordToAdd.endsWith("\n")) {
                        Output.addElement(LineToCheck.trim());
                        LineToCheck = "";
                        NumOfWordsInCurrentLine = 0;
                    }
                }
                else{
                    LineToCheck.trim();
                    Output.addElement(LineToCheck.trim());
                    LineToCheck = "";
                    NumOfWordsInCurrentLine = 0;
                    // The same token is retried on the fresh empty line, where it either fits or
                    // gets split.
                    CurWord--;
                }
            }
            else{
                LineToCheck = LineToCheck+wordToAdd;
                NumOfWordsInCurrentLine++;
                // A token ending in a newline closes the line at once; the newline is removed
                // before trimming.
                if((wordToAdd.length() > 0) && (wordToAdd.charAt(wordToAdd.length() - 1) == '\n')) {
                    Output.addElement(LineToCheck.substring(0,LineToCheck.length()-1).trim());
                    LineToCheck = "";
                    NumOfWordsInCurrentLine = 0;
                }
            }
        }
        // The last open line is always emitted, even when empty, so empty input returns one empty
        // string.
        Output.addElement(LineToCheck.trim());
        String [] OutputStringArray = new String [Output.size()];
        for (int i=0; i<Output.size(); i++){
            OutputStringArray[i] = (String)Output.elementAt(i);
        }
        return OutputStringArray;
    }

    //this is main string wrapping function
    //returns String[] - String array
    public static String[] WrapString(int WrapWidth, String InputString, Font font){
        Vector TStringVector = Tokenize(InputString);
        Vector Output = new Vector();
        int CurWord=0;
        int CurLineStart=0;
        String LineToCheck = "";
        String wordToAdd = "";
        int NumOfWordsInCurrentLine = 0;

        for (CurWord=0; CurWord < TStringVector.size(); CurWord++) {

            wordToAdd = (String)TStringVector.elementAt(CurWord);
            // Same steps as the DashFont overload, measured with the platform font.
            int LineToCheckWidth = font.stringWidth(LineToCheck+wordToAdd);
            if (LineToCheckWidth > WrapWidth){
                if (NumOfWordsInCurrentLine == 0){
                    Vector WordWrapOut = WrapWord(WrapWidth, LineToCheck+wordToAdd ,font);
                    for (int i=0; i< WordWrapOut.size()-1; i++){
                        Output.addElement(((String)WordWrapOut.elementAt(i)).trim());
                    }
                    LineToCheck = (String)WordWrapOut.elementAt(WordWrapOut.size()-1);
                    NumOfWordsInCurrentLine = 1;
                    if (wordToAdd.endsWith("\n")) {
                        Output.addElement(LineToCheck.trim());
                        LineToCheck = "";
                        NumOfWordsInCurrentLine = 0;
                    }
                }
                else{
                    LineToCheck.trim();
                    Output.addElement(LineToCheck.trim());
                    LineToCheck = "";
                    NumOfWordsInCurrentLine = 0;
                    CurWord--;
                }
            }
            else{
                LineToCheck = LineToCheck+wordToAdd;
                NumOfWordsInCurrentLine++;
                if((wordToAdd.length() > 0) && (wordToAdd.charAt(wordToAdd.length()-1) == '\n')) {
                    Output.addElement(LineToCheck.substring(0,LineToCheck.length()-1).trim());
                    LineToCheck = "";
                    NumOfWordsInCurrentLine = 0;
                }
            }
        }
        Output.addElement(LineToCheck.trim());
        String [] OutputStringArray = new String [Output.size()];
        for (int i=0; i<Output.size(); i++){
            OutputStringArray[i] = (String)Output.elementAt(i);
        }
        return OutputStringArray;
    }

    /**
     * Cuts only at the overflow point, with no '@' or '.' preference, so each piece is the longest
     * prefix that fits.
     */
    private static Vector WrapWord(int WrapWidth, String InputString, Font font){
        Vector Output = new Vector();
        int CurrentWordStart=0;
        for (int i=0; i <= InputString.length(); i++) {
            String StrToCheck=InputString.substring(CurrentWordStart, i);
            int StrToCheckWidth=font.stringWidth(StrToCheck);
            if (StrToCheckWidth > WrapWidth){
                Output.addElement(InputString.substring(CurrentWordStart, i-1));
                CurrentWordStart=i-1;
            }
        }
        Output.addElement(InputString.substring(CurrentWordStart, InputString.length()));
        return Output;
    }
}
