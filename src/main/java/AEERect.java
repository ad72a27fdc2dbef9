/**
 * Title:        Bounding Rectangle
 * Description: Equivilent with BREW's AEERect structure
 */

public class AEERect{
    /**
     * x and y are the top-left corner and dx and dy the width and height, as DashScrollableText
     * uses them for fill, clip and border.
     */
    public int x, y, dx, dy;
    public AEERect(){
        //nothing
    }
    public AEERect(int x, int y, int dx, int dy){
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }
    public AEERect(AEERect copy_rect){
        x = copy_rect.x;
        y = copy_rect.y;
        dx = copy_rect.dx;
        dy = copy_rect.dy;
    }
    /**
     * Overwrites all four fields of an existing rectangle in place; rect must not be null.
     */
    public static void SETAEERECT(AEERect rect, int x, int y, int dx, int dy){
        rect.x = x;
        rect.y = y;
        rect.dx = dx;
        rect.dy = dy;
    }

}
