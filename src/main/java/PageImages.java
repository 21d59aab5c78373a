/*
 * Holds the images for each game screen and loads or frees them one group at a time. Each load
 * method creates its images from root resources in a fixed order inside one try block. An
 * IOException prints a message, and images after the failing one are not loaded while those before
 * it stay loaded. Each unload method sets the same fields to null so the images can be reclaimed
 * once nothing else refers to them. A group must be loaded before its fields are drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PageImages{
		
	/**
	 * Filled by loadPublic from botton0.png to botton2.png, three entries.
	 */
	public Image[] buttonIcons;
	public Image button;
	public Image backTex;
	public Image pass;
	public Image doing;
	public Image logoYd;
	public Image logoSina;
	public Image logoCo;
	
	public Image indexPage;
	
	public Image levelPage;
	public Image[] levelMenus;
	
	public Image subLevelPage;
	public Image[] subLevelMenus;

	public Image gamePage;
	public Image pausePage;
	public Image starBig;
	public Image starSmall;
	
	public Image[] arrows;
	
	public void unloadIndex(){
		indexPage = null;
	}
	
	public void loadIndex(){
		try{
			indexPage = Image.createImage("/indexPage.png");
		}
		catch(IOException ioe){ System.out.println("IndexPage loading error!!"); }
	}
	
	public void loadLevel(){
		// The array is created before the try, so after a failed load it exists with null slots
		// rather than being null.
		levelMenus = new Image[3];
		
		try{
			levelPage = Image.createImage("/levelPage.png");
			for(int i=0;i<3;i++)
				levelMenus[i] = Image.createImage("/levelMenu"+i+".png");
		}
		catch(IOException ioe){ System.out.println("LevelPage loading error!!"); }
	}
	
	/**
	 * Clears both the page and its menu array, so loadLevel must run again before either is drawn.
	 */
	public void unloadLevel(){
		levelPage = null;
		levelMenus = null;
	}
	
	public void loadSubLevel(){
		subLevelMenus = new Image[3];
		
		try{
			subLevelPage = Image.createImage("/sbLevelPage.png");
			for(int i=0;i<3;i++)
				subLevelMenus[i] = Image.createImage("/sbLevelMenu"+i+".png");
		}
		catch(IOException ioe){ System.out.println("SubLevelPage loading error!!"); }
	}
	
	public void unloadSubLevel(){
		subLevelPage = null;
		subLevelMenus = null;
	}
	
	public void loadGame(){
		try{
			gamePage = Image.createImage("/gamePage.png");
			// If gamePage fails to load, the pause page and both stars are not loaded either.
			pausePage = Image.createImage("/pausePage.png");
			starBig = Image.createImage("/starBig.png");
			starSmall = Image.createImage("/starSmall.png");
		}
		catch(IOException ioe){ System.out.println("Game loading error!!"); }
	}
	
	public void unloadGame(){
		gamePage = null;
		pausePage = null;
		starBig = null;
		starSmall = null;
	}
	
	public void loadHelp(){
		arrows = new Image[2];
		
		try{
			arrows[0] = Image.createImage("/arrow0.png");
			arrows[1] = Image.createImage("/arrow1.png");
		}
		catch(IOException ioe){ System.out.println("HelpPage loading error!!"); }
	}
	
	public void unloadHelp(){
		arrows = null;
	}
	
	public void loadPublic(){
		buttonIcons = new Image[3];
		
		try{
			backTex = Image.createImage("/backTex.png");
			button = Image.createImage("/button.png");
			doing = Image.createImage("/doing.png");
			pass = Image.createImage("/pass.png");
			for(int i=0;i<3;i++)
				buttonIcons[i] = Image.createImage("/botton"+i+".png");
		}
		catch(IOException ioe){ System.out.println("Public loading error!!"); }
	}
	
	public void unloadPublic(){
		buttonIcons = null;
		backTex = null;
		button = null;
		doing = null;
		pass = null;
	}
	
	/**
	 * Each logo has its own load and unload pair, so each can be freed independently of the
	 * others.
	 */
	public void loadLogoYd(){
		try{
			logoYd = Image.createImage("/logoYd.png");
		}
		catch(IOException ioe){ System.out.println("logoImage0 loading error!!"); }
	}
	
	public void unloadLogoYd(){
		logoYd = null;
	}
	
	public void loadLogoSina(){
		try{
			logoSina = Image.createImage("/logoSina.png");
		}
		catch(IOException ioe){ System.out.println("logoImage1 loading error!!"); }
	}
	
	public void unloadLogoSina(){
		logoSina = null;
	}
	
	public void loadLogoCo(){
		try{
			logoCo = Image.createImage("/logoCo.png");
		}
		catch(IOException ioe){ System.out.println("logoImage2 loading error!!"); }
	}
	
	public void unloadLogoCo(){
		logoCo = null;
	}
}
