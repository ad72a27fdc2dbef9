/*
 * Draws text either with a platform Font or from a bitmap strip image, in which each character of
 * the format string owns one equal-width cell, in that order. The bitmap path finds a character's
 * cell with indexOf on the format string, clips to the target cell and draws the whole strip
 * shifted left so that only that glyph shows. stringWidth, getHeight and getWidth let WordWrap
 * measure with this font through wrap, which returns lines sized to a pixel width. Bitmap fonts
 * default to upper case, applied both when drawing and to wrapped lines.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Description: Equivalent of BREW's ISHELL devfont
 */
public class DashFont{
    /**
     * Stays null when init fails to load the image; drawString then falls back to
     * Graphics.drawString for the bitmap path.
     */
    private Image m_img;
    private String m_format;

    private int m_charWidth;
    private int m_charHeight;

    private boolean m_isSystemFont=false;
    private Font m_systemFont=null;
    /**
     * Used only on the platform-font path, where it is set before drawing and the previous
     * Graphics colour is put back afterwards.
     */
    private int m_sysFontColor=0xffffff;

    public static int FORCE_CASE_NONE=0;
    public static int FORCE_CASE_UPPER=1;
    public static int FORCE_CASE_LOWER=2;

    /**
     * One of the three FORCE_CASE values; init switches bitmap fonts to upper case, while the Font
     * constructor keeps none.
     */
    private int m_forceCase=FORCE_CASE_NONE;

    public DashFont(String fileID, String format){
        init(fileID, format);
    }

    public DashFont(String fileID){
        init(fileID, "");
    }

    public DashFont(Font font){
        m_isSystemFont=true;
        m_systemFont=font;
    }

    public void forceCase(int force){
        m_forceCase=force;
    }

    private void init(String fileID, String format){
        m_format = format;
        // A null format cannot be measured or searched, so construction stops with an Error here
        // instead of failing later in drawString.
        if ( m_format == null ) {
            System.out.println("format string not found for DashFont " + m_img);
            throw new Error("null formatted font, fileid "+fileID);
        }
        Image tmp=null;
        try{
            tmp = Image.createImage(fileID);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        // A failed image load is only logged, and the font keeps zero-sized cells and no forced
        // case.
        if ( tmp == null ) {
            System.out.println("error allocating DashFont " + fileID);
            return;
        } // end if ( tmp == null )

        m_img = tmp;

        // Each glyph cell is the strip width divided by the format length, so a 120-pixel strip
        // with a 12-character format gives 10-pixel cells; an empty format string makes the whole
        // strip one cell.
        m_charWidth = tmp.getWidth() / Math.max(1, m_format.length());
        m_charHeight = tmp.getHeight();
        m_forceCase = FORCE_CASE_UPPER;
    }

    public void setColor(int color){
        m_sysFontColor=color;
    }

    /**
     * Returns the glyph cell for ch, or -1 when the format has no such character; matching is
     * exact, so case matters.
     */
    public int getIndex(char ch){
        return m_format.indexOf(ch);
    }

    public boolean isValidChar(char ch){
        return getIndex(ch)!=-1;
    }

    public void drawString ( Graphics g, String str, int x, int y, int align ) {
        if (m_isSystemFont){
            g.setFont(m_systemFont);
            int oldColor=g.getColor();
            g.setColor(m_sysFontColor);
            g.drawString(str, x, y, align);
            g.setColor(oldColor);
        }
        else{
            // The caller's clip is saved because each glyph narrows it with clipRect and the full
            // clip must be restored before the next one.
            int clipx = g.getClipX();
            int clipy = g.getClipY();
            int clipw = g.getClipWidth();
            int cliph = g.getClipHeight();

            Image img = m_img;
            if ( img == null ) {
                System.out.println("cannot draw font " + m_img +
                                   ", img allocation error.  trying to draw string " + str);
                g.drawString(str, x, y, align);
                return;
            } // end if ( m_img == null )

            // Alignment is worked out by hand from the fixed cell size: HCENTER with 5 characters
            // of 10 pixels moves x left by 25.
            if ( (align & Graphics.HCENTER) != 0 )
                x -= str.length() * m_charWidth / 2;
            else if ( (align & Graphics.RIGHT) != 0 )
                x -= str.length() * m_charWidth;

            if ( (align & Graphics.VCENTER) != 0 )
                y -= m_charHeight / 2;
            else if ( (align & Graphics.BOTTOM) != 0 )
                y -= m_charHeight;

            // no newlines / invalid characters allowed.

            if (m_forceCase!=FORCE_CASE_NONE){
                // Case is forced after the alignment shift, which depends only on the string
                // length, so it does not move the text.
                if (m_forceCase==FORCE_CASE_UPPER)
                    str=str.toUpperCase();
                if (m_forceCase==FORCE_CASE_LOWER)
                    str=str.toLowerCase();
            }

            for ( int i = 0; i < str.length(); i++ ) {

                int frameTmp;
                frameTmp = m_format.indexOf(str.charAt(i));
                // Characters missing from the format draw nothing but still use up a cell, so
                // later glyphs keep their positions.
                if ( frameTmp != -1 ) {
                    g.clipRect ( x + i * m_charWidth, y, m_charWidth, m_charHeight );
                    // The strip is shifted left by the glyph's cell offset: with 10-pixel cells,
                    // glyph 3 drawn at i=2 and x=50 clips to 70..80 and draws the strip at 40.
                    g.drawImage(img, x + i * m_charWidth - frameTmp * m_charWidth, y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipx, clipy, clipw, cliph);
                }
            } // end for ( i < str.length() )
        }
    } // drawString()

    /**
     * Skips alignment and case forcing and replaces the clip with each glyph cell instead of
     * intersecting it, leaving the clip on the last cell, so the caller has to restore it.
     */
    protected void drawString_faster ( Graphics g, String str, int x, int y) {
        if (m_isSystemFont){
            g.setFont(m_systemFont);
            int oldColor=g.getColor();
            g.setColor(m_sysFontColor);
            g.drawString(str, x, y, Graphics.TOP|Graphics.LEFT);
            g.setColor(oldColor);
        }
        else{
            Image img = m_img;
            int frameTmp;
            for ( int i = 0; i < str.length(); i++ ) {
                frameTmp = m_format.indexOf(str.charAt(i));
                if ( frameTmp != -1 ) {
                    int sx=x+i*m_charWidth;
                    g.setClip ( sx, y, m_charWidth, m_charHeight
);
                    g.drawImage(img, -(frameTmp * m_charWidth) + sx, y, Graphics.TOP | Graphics.LEFT);
                }
            } // end for ( i < str.length() )
        }
    } // drawString_faster()

    public int stringWidth ( String str ) {
        if (m_isSystemFont)
            return m_systemFont.stringWidth(str);
        return str.length() * m_charWidth;
    }

    public int getHeight(){
        if (m_isSystemFont)
            return m_systemFont.getHeight();
        return m_charHeight;
    }

    public int getWidth(){
        // A platform font reports the width of 'W' as its single per-character width.
        if (m_isSystemFont)
            return m_systemFont.charWidth('W');
        return m_charWidth;
    }

    /**
     * Wrapping measures with this font and then forces case on each line; bitmap widths depend
     * only on length, so the case change keeps bitmap lines within cellWidth.
     */
    public String []  wrap(String text, int cellWidth){
        String[] retval = WordWrap.WrapString(cellWidth,text,this);
        if (m_forceCase!=FORCE_CASE_NONE){
            for (int i=0; i<retval.length; i++){
                if (m_forceCase==FORCE_CASE_UPPER)
                    retval[i]=retval[i].toUpperCase();
                if (m_forceCase==FORCE_CASE_LOWER)
                    retval[i]=retval[i].toLowerCase();
            }
        }
        return retval;
    }

}
