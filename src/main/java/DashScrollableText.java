/*
 * Shows wrapped text inside a fixed window with a vertical scrollbar, moved in pixel steps by key
 * input. DashFont.wrap produces the lines in m_text, with dx as the wrap width and dy as the total
 * height at one line spacing (font height plus 2) per line. Draw clips to the window, fills it,
 * works out the text offset from scrollPosition and alignment, and calls draw, which paints only
 * the lines that meet the clip; it then adds the border and scrollbar. HandleAction changes
 * scrollPosition, which Draw reads on the next paint. Draw and down-scrolling need the window
 * given to the AEERect constructor.
 */
import javax.microedition.lcdui.Graphics;

public class DashScrollableText {

    /**
     * Width kept free at the window's right edge for the scrollbar; it is taken from the wrap
     * width along with a 4-pixel margin.
     */
    public static final int SCROLLBAR_WIDTH = 6;

    /**
     * One line spacing in pixels, so each scroll step moves exactly one line.
     */
    public int scroll_jump;
    String m_text[];
    DashFont m_font;
    int dx, dy;
    private AEERect m_subWindow;
    private int m_fillColor, m_borderColor;
    /**
     * Pixel offset of the text above the window top, kept between 0 and dy minus the window height
     * by HandleAction.
     */
    public int scrollPosition;
    private int m_viewableLines;
    private boolean m_allLinesRead;
    private boolean m_drawCellOutline;

    private int m_align, m_alignOff;
    private boolean m_vAlignCenter;

    private int m_scrollCursor=0;

    private void init(String text, int width, DashFont font){
        m_vAlignCenter=false;
        setAlign(Graphics.TOP|Graphics.LEFT);

        m_font = font;

        scroll_jump = m_font.getHeight() + 2;

        dx = width;
        if (text!=null){
            setText(text);
        }
        else{
            m_text=null;
            dy=0;
        }
    }

    public DashScrollableText(String text, int width, DashFont font){
        init(text, width, font);
    }
    public DashScrollableText(AEERect area, int borderColor, int fillColor, DashFont font){
        m_subWindow = new AEERect(area);

        // Wrap width leaves a 2-pixel left margin plus the scrollbar and its spacing: a 100-pixel
        // area wraps at 90.
        init(null, area.dx - SCROLLBAR_WIDTH - 4, font);
        // Whole lines that fit: a 60-pixel window with a 10-pixel font holds 60/12 = 5 lines.
        m_viewableLines = m_subWindow.dy / (m_font.getHeight() + 2);

        m_fillColor=fillColor;
        m_borderColor=borderColor;

        m_allLinesRead = true;
        m_drawCellOutline = true;
    }

    public void setText(String text){
        if (m_text!=null)
            clearText();
        // Wrapping starts over from the full text, after clearText has dropped the old lines and
        // scrolled back to the top.
        m_text=m_font.wrap(text, dx);
        if (m_text==null)
            return;
        dy=m_text.length * (m_font.getHeight() + 2);

        if ( scrollPosition + m_viewableLines >= m_text.length )
            m_allLinesRead = true;
        else
            m_allLinesRead = false;

    }

    /**
     * Wraps only the new text and appends its lines, so earlier lines keep their breaks and the
     * scroll position is unchanged.
     */
    public void addText(String text){
        String[] newText;
        newText=m_font.wrap(text, dx);
        if (m_text==null)
            m_text=newText;
        else {
            String[] completeText;
            int i;
            int j;
            completeText = new String[m_text.length+newText.length];
            for (i=0; i<m_text.length; i++)
                completeText[i]=m_text[i];
            for (j=0; j<newText.length; j++)
                completeText[i++]=newText[j];
            m_text=completeText;
        }
        dy=m_text.length * (m_font.getHeight() + 2);
    }

    public void draw(Graphics g, int xoff, int yoff, int align){
        if (m_text==null){
            System.out.println("drawing a scrollable text without any text, bailing.");
            return;
        }
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();

        int clip_xoff = xoff;
        int clip_yoff = yoff;

        // The block's clip is shifted by the same alignment rules Graphics uses, with dx and dy as
        // the block size.
        if ((align & Graphics.HCENTER) != 0)
            clip_xoff -= dx/2;
        else if ((align&Graphics.RIGHT) != 0)
            clip_xoff -= dx;

        if ((align&Graphics.VCENTER) != 0)
            clip_yoff -= dy/2;
        else if ((align & Graphics.BOTTOM) != 0)
            clip_yoff -= dy;

        g.clipRect(clip_xoff, clip_yoff, dx, dy);

        int yspacing = m_font.getHeight()+2;
        int line=(clipy-yoff)/yspacing;

        int lastLine = line+(cliph/yspacing)+1;

        yoff-=m_scrollCursor;
        // A clip above the text gives a negative start, and a clip below it an end past the last
        // line; both are clamped to the array.
        if (line<0)
            line=0;
        if (lastLine>m_text.length)
            lastLine=m_text.length;

        // Every line is drawn with the block's alignment at xoff, so HCENTER centres each line on
        // xoff.
        for (; line<lastLine; line++)
            m_font.drawString ( g, m_text[line], xoff , yoff+yspacing*line, align);

        g.setClip(clipx, clipy, clipw, cliph);
    }

    private void draw_faster(Graphics g, int xoff, int yoff){
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();

        int yspacing = m_font.getHeight()+2;

        int firstLine=(clipy-yoff)/yspacing;
        int lastLine=firstLine+(cliph/yspacing);

        yoff-=m_scrollCursor;
        if (firstLine<0)
            firstLine=0;
        if (lastLine>m_text.length)
            lastLine=m_text.length;

        for (int line=firstLine; line<lastLine; line++){
            if (line==firstLine || line==lastLine-1) {
                g.setClip(clipx, clipy, clipw, cliph);
                m_font.drawString(g, m_text[line], xoff, yoff + yspacing * line, Graphics.TOP
                                  | Graphics.LEFT);
            }
               m_font.drawString_faster ( g, m_text[line], xoff , yoff+yspacing*line);
        }
        g.setClip(clipx, clipy, clipw, cliph);
    }

    public void Draw(Graphics g){
        if (m_subWindow==null)
            return;

        int oldColor=g.getColor();
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();


        int vOffset=0;

        // All drawing, text included, is limited to the window; vOffset is still 0 here, so the
        // fill covers exactly the window.
        g.clipRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy+vOffset);
        //background
        if (m_fillColor!=0xff00ff){
            // A fill colour of 0xff00ff turns the background fill off.
            g.setColor(m_fillColor);
            g.fillRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy+vOffset);
        }
        // The text then starts 2 pixels in plus the alignment offset, and scrollPosition pixels
        // up, so scrolled-off lines fall outside the clip.
        if (m_vAlignCenter && m_text!=null){
            // This centers short text vertically; with 6 viewable lines and 2 text lines it drops
            // the text by 2 line spacings. Text with more lines than the window starts at its top.
            vOffset = Math.max(0, ((m_viewableLines-m_text.length)/2)*(m_font.getHeight()+2));
        }
        //the text
        draw(g, m_subWindow.x+2+m_alignOff, (m_subWindow.y-scrollPosition)+vOffset, m_align );

        // A border colour of 0xff00ff skips both the border and the scrollbar, restoring colour
        // and clip before returning.
        if (m_borderColor==0xff00ff){
            g.setColor(oldColor);
            g.setClip(clipx, clipy, clipw, cliph);
            return;
        }

        //border
        if (m_drawCellOutline){
            g.setColor(m_borderColor);
            g.drawRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx-1, m_subWindow.dy-1);
        }
        //scrollbar
        if (m_subWindow.dy<dy){
            // The scrollbar appears only when the text is taller than the window.
            g.setColor(m_borderColor);
            g.drawRect(m_subWindow.x+m_subWindow.dx-SCROLLBAR_WIDTH-1, m_subWindow.y, SCROLLBAR_WIDTH, m_subWindow.dy-1);
            // Thumb size and position scale the window into the text height: window 60 and text
            // 120 give a 30-pixel thumb, and scrollPosition 30 starts it 15 pixels down.
            int dyFill=((m_subWindow.dy*m_subWindow.dy)/dy);
            int startY=((scrollPosition*m_subWindow.dy)/dy)+m_subWindow.y;
            g.fillRect(m_subWindow.x+m_subWindow.dx-SCROLLBAR_WIDTH-1, startY, SCROLLBAR_WIDTH, dyFill);
        }
        g.setColor(oldColor);
        g.setClip(clipx, clipy, clipw, cliph);
    }

    int getHeight(){
        return dy;
    }

    public void HandleAction(int key){
        //up
        if (key==GameProg.UP || key==GameProg.KEY_NUM2){
            scrollPosition-=scroll_jump;
            if (scrollPosition<0)
                scrollPosition=0;
        }
            //down
        else if (key==GameProg.DOWN || key==GameProg.KEY_NUM8){
            if (m_subWindow==null)
                return;
            scrollPosition+=scroll_jump;
            // The lowest position puts the last text pixels at the window bottom; for text shorter
            // than the window this is negative and the next check sets 0.
            if (scrollPosition>=dy-m_subWindow.dy)
                scrollPosition=dy-m_subWindow.dy;
            if (scrollPosition<0)
                scrollPosition=0;
        }

    }

    /**
     * Same clamping as HandleAction(int), driven by the GameProg scroll flags instead of a key; up
     * wins when both are set.
     */
    public void HandleAction(){
        if (m_subWindow==null)
            return;
        //up
        if (GameProg.helpAboutScrollUP){
            scrollPosition-=scroll_jump;
            if (scrollPosition<0)
                scrollPosition=0;
        }
            //down
        else if (GameProg.helpAboutScrollDOWN){
            scrollPosition+=scroll_jump;
            if (scrollPosition>=dy-m_subWindow.dy)
                scrollPosition=dy-m_subWindow.dy;
            if (scrollPosition<0)
                scrollPosition=0;
        }
    }

    public AEERect getTextArea(){
        return new AEERect(0, 0, dx, dy);
    }

    public DashFont getFont(){
        return m_font;
    }

    public int getNumViewableLines(){
        return m_viewableLines;
    }

    public boolean isTextSet(){
        return (m_text!=null);
    }
    /**
     * Also scrolls back to the top and marks the text unread; dy keeps its old value until the
     * next setText.
     */
    public void clearText(){
        m_allLinesRead = false;
        scrollPosition = 0;
        if (m_text != null)
            m_text = null;
    }

    public void setDrawCellOutline(boolean on){
        m_drawCellOutline=on;
    }

    public void setPos(int x, int y){
        m_subWindow.x=x;
        m_subWindow.y=y;
    }

    public void resetScrollbar(){
        scrollPosition=0;
    }

    public void setAlign(int align){
        // HCENTER also turns on vertical centring of short text in Draw; every other alignment
        // clears it.
        m_vAlignCenter = false;

        // Right and centre offsets read m_subWindow, so they need the window constructor; a
        // 100-pixel window gives 90 for RIGHT and 45 for HCENTER.
        if ((align & Graphics.LEFT) != 0)
            m_alignOff = 0;
        else if ((align & Graphics.RIGHT) != 0)
            m_alignOff = m_subWindow.dx - SCROLLBAR_WIDTH - 4;
        else if ((align & Graphics.HCENTER) != 0) {
            m_vAlignCenter = true;
            m_alignOff = m_subWindow.dx / 2 - SCROLLBAR_WIDTH / 2 - 2;
        }

        m_align=align;
    }

}
