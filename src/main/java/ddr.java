/*
 * Starts the game as soon as the MIDlet is built: a GameProg canvas is created once, shown on the
 * display and run on a new thread. Static fields share that canvas, thread, display and this
 * instance; pause forwards to the canvas and destroy tears it down.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ddr extends MIDlet  {

	Form stringForm = null;
	TextField playerName = null;
	TextField phoneNumber = null;
	
	Command okCommand = null;
    Command doneCommand = null;
    Command retryCommand = null;
    Command cancelCommand = null;
    boolean createNew = false;
    boolean gameStart = false;
    boolean startError = false;
    boolean retry = false;
    boolean postError = false;    
    boolean ratingDone = false;
    List userMenu = null;         
    boolean cancelError = false;
	boolean gamelobbyActive = false; 
	boolean m_redoStartapp =  false;
	
  public ddr() 
  {
	  gameStart();	
  }

 
  public void gameStart()
  {
	try {
		System.out.println("Starting game.");
		
		// Reuses an existing canvas, so a later call only starts another thread running the same
		// object.
		if (sGameProg == null)
			sGameProg = new GameProg(this);
		sGameDisplay = Display.getDisplay(this);
		sGameDisplay.setCurrent(sGameProg);
		sGameThread = new Thread(sGameProg);
		m_instance = this;
		sGameThread.start(); 
		
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  static Display sGameDisplay;
  static GameProg      sGameProg;
  static Thread        sGameThread = null;
  static ddr m_instance = null;

/**
 * Left empty because the constructor already started the game, so resuming after a pause starts
 * nothing new.
 */
public void startApp() 
{

	}
 
  public void pauseApp() 
  {
		if (sGameProg != null)
			sGameProg.hideNotify();
  }
    
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException 
  {
		if (sGameProg != null)
			sGameProg.clearSounds();
	  // Setting the thread reference to null and requesting garbage collection does not stop the
	  // running thread.
	  if  (sGameProg != null) 
	  {
		  sGameThread = null;
		  System.gc();
	  }
	  sGameProg = null;
		notifyDestroyed();
  }
}
