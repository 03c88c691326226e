/*
 * Runs a single-window arcade game in which the player flies a ship, hooks captured drones from
 * their home spots and carries them into a warp gate, while a paddle fires shots upward and a
 * tower launches fireballs aimed at the ship. A background thread keeps calling repaint, and paint
 * both draws the frame and advances the simulation, so each painted frame is one game tick. A
 * State value selects what paint draws; setstate and nextstate move between title, level intro,
 * play, level done, game over and completion. Shots, fireballs and explosions live in fixed pools
 * whose slots are switched on and off rather than allocated.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Rescue extends JPanel implements KeyListener
{
	/**
	 * The title is used for the frame and the title screen; the other two strings are drawn in the
	 * title-screen footer.
	 */
	private final static String title = "Invaders : Drone Rescue",url = "http://drone-rescue.example",version = "v0.1 (21/11/20)";
	private final static int swidth = 640,sheight = 480,fps = 30;
	/**
	 * Integer division gives 33 ms between repaints, so the game runs at roughly 30 ticks per
	 * second.
	 */
	private static int fpsdelay = 1000 / fps;
	
	/**
	 * Set by keyPressed and cleared by keyReleased, and read each frame by draw_game to move the
	 * ship.
	 */
	boolean up = false,down = false,left = false,right = false;
	
	/**
	 * The constructor fills slots 0 to 9 in the order of its name list, and the drawing code
	 * refers to sprites only by those indices.
	 */
	static Image[] images = new Image[20];
	Random rand = new Random();
	
	//welcome = title, ready = level start text, done = level complete (and score), over = death or insufficient saves, complete = all levels finished
	private enum State {WELCOME, READY, GAME, OVER, DONE, COMPLETE};
	State gamestate = State.WELCOME;
	
	/**
	 * player.carry stores an index into this array, so slot order matters.
	 */
	XY[] drone = new XY[12];	//most drones any level can hold
	
	/**
	 * Fixed pools: each add method claims the first inactive slot and silently does nothing when
	 * all 30 are active.
	 */
	XY[] shot = new XY[30];
	XY[] fireball = new XY[30];
	XY[] explo = new XY[30];
	
	/**
	 * These rectangles are reused for every collision test; only their location is moved before
	 * each intersects call.
	 */
	Rectangle drone_rect = new Rectangle(16,16);
	Rectangle player_rect = new Rectangle(32,16);
	Rectangle shot_rect = new Rectangle(2,12);
	Rectangle fireball_rect = new Rectangle(16,16);
	
	/**
	 * bonus starts at 100 in level_set, drops by 1 every 26 game frames, and is added to the score
	 * when the level reaches DONE.
	 */
	int dronecount=0,level=0,bonus=0;	//bonus counts down while playing, never below 0
	boolean tower=false;
	
	/**
	 * totaldrone drops only when a drone is destroyed, not when saved, so it always equals saved
	 * plus still-active drones; once it falls below mindrone the level is lost.
	 */
	int mindrone=0,totaldrone = 0;	//min to return to move on to next level, total on this level
	String levelname = "No Name..";
	
	XY player=new XY();
	XY pshot=new XY();
	XY warp=new XY();	//docking station for drones
	XY paddle = new XY();	//drone destroying paddles - optional
	
	/**
	 * fc counts frames for the slow animations; recent and hiscore are updated whenever the game
	 * returns to WELCOME.
	 */
	int fc = 0,recent = 0,hiscore = 10;
	
	/**
	 * Clip 0 is played when a drone is saved and clip 2 on each explosion.
	 */
	Clip[] clip = new Clip[3];
	AudioInputStream[] ais = new AudioInputStream[3];	//audio files are included in the jar - wav directory
	
	public Rescue()
	{
		//keyboard input, default size, capture focus. load sprites, set level etc
		setFocusable(true);
		requestFocus();
		setPreferredSize(new Dimension(swidth,sheight));
		addKeyListener(this);
		// A click calls nextstate, the same call a typed space makes.
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				nextstate();	//a click works like space on every screen
			}
		});
		
		try
		{
			String[] imageNames = {"background2", "saucer", "drone", "shot2", "paddle", "warp", "streamer", "tower", "square", "explosion"};
			int i = 0;
			// The order of this list fixes the images[] indices used throughout the drawing code.
			for(String name : imageNames) {
				URL imageUrl = Rescue.class.getClassLoader().getResource(name + ".gif");
				// If a resource is missing the exception leaves the loop, so later slots stay
				// null.
				images[i++] = ImageIO.read(imageUrl);
			}
		}
		catch(Exception e)
		{
			System.out.println("Problem loading the sprites");
			System.out.println(e);
		}
		
		//load sounds within a try block
		try
		{
			// Sound files are expected as 0.wav, 1.wav and 2.wav under wav/ on the classpath.
			for(int i=0;i<clip.length;i++)
			{
				URL fileUrl = Rescue.class.getClassLoader().getResource("wav/" + String.valueOf(i) + ".wav");
				ais[i] = AudioSystem.getAudioInputStream(fileUrl);
				clip[i] = AudioSystem.getClip();
				clip[i].open(ais[i]);
			}
		}
		catch(Exception e)
		{
			System.out.println("Problem loading the sounds");
			System.out.println(e);
		}
		
		// Every pool entry is created once here and reused for the whole run.
		for(int i=0;i<drone.length;i++) drone[i]=new XY();
		for(int i=0;i<shot.length;i++) shot[i]=new XY();
		for(int i=0;i<fireball.length;i++) fireball[i]=new XY();
		for(int i=0;i<explo.length;i++) explo[i]=new XY();
		
		// Sets level 1 and fresh lives; level_set is not called until the game first enters READY.
		reset();
		
		// Because paint runs the game logic, this loop's sleep also sets the game speed, not just
		// the redraw rate.
		new Thread()
		{
			public void run()
			{
				//call repaint continuously
				while(true)
				{
					repaint();
					try
					{
						Thread.sleep(fpsdelay);
					} catch(InterruptedException ie){}
				}
			}
		}.start();
	}
	
	public static void main(String[] args)
	{
		//frame, panel objects, no maximize, show it
		JFrame frame = new JFrame(title);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(new Rescue());
		frame.pack();
		frame.setVisible(true);
	}
	
	void reset()	//start a full game
	{
		// Five lives and level 1; only setstate(READY) from WELCOME calls this again.
		level = 1;
		player.lives = 5;
		player.score = 0;
	}
	
	//SETSTATE: set game state - also used for additional initialization when changing state
	void setstate(State gamestate)
	{
		// Side effects run before gamestate changes, so the READY case can still see whether the
		// previous state was WELCOME.
		switch(gamestate)
		{
			case WELCOME: 
				// Runs on every return to the title, whether from OVER, COMPLETE or Escape during
				// play.
				if(player.score > hiscore) hiscore = player.score;
				recent = player.score;
			break;
			// Coming from DONE skips reset, so lives and score carry over between levels while
			// level_set rebuilds the board.
			case READY: if(this.gamestate==State.WELCOME) reset(); level_set(level); break;	//only reset on welcome
			// Bonus is banked at the moment of DONE; paint checks the state before decrementing so
			// the banked and displayed values match.
			case DONE: player.score+=bonus; break;
		}
		//GAME is normal run state so no code - GAME is the only state to use draw_game();	
		this.gamestate = gamestate;
	}
	
	//NEXTSTATE: used to respond to spacebar press
	void nextstate()
	{
		// GAME has no case, so space during play never changes state; keyTyped uses it to drop a
		// drone instead.
		switch(gamestate)
		{
			case WELCOME:		setstate(State.READY); break;
			case READY:			setstate(State.GAME); break;
			case DONE:
				// Five levels; after level 5 is done the game goes to COMPLETE instead of READY.
				level++;
				if(level<=5) setstate(State.READY); else setstate(State.COMPLETE);
			break;
			case OVER:
			case COMPLETE:		setstate(State.WELCOME); break;
		}
	}
	
	//SETTING - each level, any special conditions like drone placement, min drones, tower, paddle
	void level_set(int level_start)
	{
		// Every per-level field is reset here first, so the switch below only sets what differs.
		levelname = "No name..";
		
		tower=false;
		bonus=100;
		
		// The ship starts at (304, 232); with 4-pixel moves its x and y stay multiples of 4, which
		// drone_update relies on.
		player.x=(swidth/2)-16;
		player.y=232;
		player.saved=0;
		player.carry=-1;
		player.speed=2;
		
		// The warp gate lands at a random x from 50 to 589 and y from 50 to 249 each time a level
		// starts.
		warp.x=50+rand.nextInt(swidth-100);
		warp.y=50+rand.nextInt(200);
		
		paddle.active=false;
		paddle.x=304;
		paddle.y=392;
		paddle.xdir=4;
		
		// Clearing the flags stops a key still held from the previous level from moving the ship.
		left=false;
		right=false;
		up=false;
		down=false;
		
		//reset all the drones and shots etc
		for(int k=0;k<drone.length;k++) drone[k].active=false;
		for(int k=0;k<shot.length;k++) shot[k].active=false;
		for(int k=0;k<fireball.length;k++) fireball[k].active=false;
		for(int k=0;k<explo.length;k++) explo[k].active=false;
		
		int d=0;
		
		switch(level_start)
		{
			case 1:
				//level one, no tower
				paddle.active = true;
				mindrone=4;
				totaldrone=5;
				//centre the drones too! ($-((16*x)+(16*x-1)))/2
				int start = (swidth-(16*totaldrone)-(16*(totaldrone-1)))/2;
				for(d=0;d<totaldrone;d++)
				{
					drone[d].active=true;
					drone[d].x=start+(d*32);
					drone[d].y=424;
				}
				levelname = "A Simple Recovery";
				break;
			case 2:
				mindrone=6;
				totaldrone = 8;
				
				tower=true;
				
				//left group
				for(d=0;d<4;d++)
				{
					drone[d].active=true;
					drone[d].x=100+(d*32);
					drone[d].y=424;
				}
				//right group
				for(d=0;d<4;d++)
				{
					// The right group uses slots 4 to 7 so it does not overwrite the left group.
					drone[d+4].active=true;
					drone[d+4].x=428+(d*32);
					drone[d+4].y=424;
				}
				levelname = "Earth's New Weapon!";
			break;
			case 3:
				mindrone=8;
				totaldrone = 10;
				
				tower=true;
				paddle.active=true;
				
				for(d=0;d<5;d++)
				{
					drone[d].active=true;
					drone[d].x=100+(d*32);
					drone[d].y=424;	//bottom row is near the tower
				}
				for(d=0;d<5;d++)
				{
					drone[d+5].active=true;
					drone[d+5].x=396+(d*32);
					drone[d+5].y=424;	//bottom row both sides near tower
				}
				levelname = "Double Trouble!";
			break;
			case 4:
				mindrone=8;
				totaldrone = 10;
				
				tower=true;
				paddle.active=true;
				
				for(d=0;d<5;d++)
				{
					drone[d].active=true;
					drone[d].x=100+(d*32);
					drone[d].y=424;	//bottom row is near the tower
				}
				for(d=0;d<5;d++)
				{
					drone[d+5].active=true;
					drone[d+5].x=396+(d*32);
					drone[d+5].y=424;	//bottom row both sides near tower
				}
				
				levelname = "Engine Malfunction!";
			break;
			case 5:
				mindrone=12;
				totaldrone = 12;
				
				tower=true;
				paddle.active=true;
				
				for(d=0;d<6;d++)
				{
					drone[d].active=true;
					drone[d].x=100+(d*32);
					drone[d].y=424;	
				}
				for(d=0;d<6;d++)
				{
					drone[d+6].active=true;
					drone[d+6].x=364+(d*32);
					drone[d+6].y=424;
				}
				levelname = "Save Everything!";
			break;
		}
		
		//remember the home positions for drone_update
		for(d=0;d<drone.length;d++)
		{
			// sx and sy become each active drone's home: drone_update pulls dropped drones back
			// there, and drone_hook only picks up a drone sitting exactly on it.
			if(drone[d].active)
			{
				drone[d].sx=drone[d].x;
				drone[d].sy=drone[d].y;
			}
		}
	}
	
	public void paint(Graphics g)
	{
		// Non-GAME states only draw; all movement, collision and spawning happen in the GAME
		// branch.
		switch(gamestate)
		{
			case WELCOME:
				draw_bg(g);
				draw_title(g);
				draw_footer(g);
			break;
			case READY:
				draw_bg(g);			
				draw_ready(g);
			break;
			case DONE:
				draw_bg(g);			
				draw_done(g);
			break;
			case OVER:
				draw_bg(g);			
				draw_over(g);
			break;
			
			case COMPLETE:
				draw_bg(g);
				draw_completed(g);
			break;
			case GAME:					
				draw_bg(g);
				draw_game(g);
				// Drawing happens before the updates, so the frame shown is the state left by the
				// previous tick.
				drone_update();
				explo_update();
				
				//animations based on count and increments
				fc++;
				// Runs every 26 frames; warp.alt cycles 0 to 3 to choose the gate animation frame.
				if(fc>25)
				{
					fc=0;
					warp.alt++;
					if(warp.alt==4) warp.alt=0;
					
					// drone_update may already have switched to DONE earlier in this frame, and
					// DONE has already added bonus to the score.
					if((bonus>0)&&(gamestate==State.GAME)) bonus--;	//not once the level ended this frame
				}
				
				if(paddle.active)
				{
					shots_draw(g);	//draw before update so we dont check for immediate collision
					shots_update();
					
					paddle.x+=paddle.xdir;
					// The paddle bounces between x = 0 and x = 608, moving 4 pixels per frame.
					if((paddle.x<=0)||(paddle.x>=swidth-32)) paddle.xdir*=-1;
					
					// nextInt(100) > 92 holds for 93 to 99, so a shot is fired in 7 of 100 frames
					// on average.
					if(rand.nextInt(100) > 100-8) shot_add(paddle.x,paddle.y);	//% chance to add a shot
				}
				
				if(tower)
				{
					fireball_draw(g);	//draw before moving
					fireball_move();
					
					// nextInt(100) > 93 holds for 94 to 99, a 6 in 100 chance per frame; the
					// fireball is aimed at the ship's current position.
					if(rand.nextInt(100) > 100-7) fireball_add(player.x,player.y);	//add a fireball?
				}
				
				
				explo_draw(g);
			break;
		}
		
	}
	
	void explo_add(int x,int y)
	{
		// Takes the first free slot; if all 30 are busy neither an explosion nor the sound occurs.
		for(int i=0;i<explo.length;i++)
		{
			if(!explo[i].active)
			{
				explo[i].active = true;
				explo[i].x = x;
				explo[i].y = y;
				explo[i].dist=0;
				
				//explosion sound
				try
				{
					// Rewinding first lets the clip restart even if it already played to the end.
					clip[2].setFramePosition(0);
					clip[2].start();
				}
				catch(Exception e)
				{
					System.out.println("Problem playing the sound 2");
					System.out.println(e.toString());
				}
				break;
			}
		}
	}
	
	void explo_update()
	{
		for(int i=0;i<explo.length;i++)
		{
			if(explo[i].active)
			{
				// Spreading 2 pixels per frame and stopping at 30 gives each explosion 15 frames.
				explo[i].dist+=2;
				if(explo[i].dist>=30) explo[i].active=false;
			}
		}
	}
	
	void explo_draw(Graphics g)
	{
		for(int i=0;i<explo.length;i++)
		{
			if(explo[i].active)
			{
				// Eight copies fly outward along the four axes and four diagonals at the current
				// spread distance.
				g.drawImage(images[9],explo[i].x+explo[i].dist,explo[i].y,null);
				g.drawImage(images[9],explo[i].x-explo[i].dist,explo[i].y,null);
				
				g.drawImage(images[9],explo[i].x,explo[i].y+explo[i].dist,null);
				g.drawImage(images[9],explo[i].x,explo[i].y-explo[i].dist,null);
				
				g.drawImage(images[9],explo[i].x+explo[i].dist,explo[i].y+explo[i].dist,null);
				g.drawImage(images[9],explo[i].x-explo[i].dist,explo[i].y-explo[i].dist,null);
				
				g.drawImage(images[9],explo[i].x+explo[i].dist,explo[i].y-explo[i].dist,null);
				g.drawImage(images[9],explo[i].x-explo[i].dist,explo[i].y+explo[i].dist,null);
			}
		}
	}
	
	void fireball_add(int px,int py)
	{
		
		// The target is 8 pixels right of the ship's left edge, at its top y.
		int tx = px+8;
		
		for(int i=0;i<fireball.length;i++)
		{
			if(!fireball[i].active)
			{
				fireball[i].active = true;
				// Example: ship at (304, 232) gives atan2(-176, 0), straight up from the tower at
				// (312, 408).
				fireball[i].angle = Math.atan2(py-408,tx-312);	//tower = start, aimed at the player
				fireball[i].x=312;
				fireball[i].y=408;	//tower height
				fireball[i].sx=312;
				fireball[i].sy=408;
				fireball[i].dist=0;
				
				break;
			}
		}
	}
	
	void fireball_move()
	{
		for(int i=0;i<fireball.length;i++)
		{
			if(fireball[i].active)
			{
				fireball[i].dist+=3;
				// Position is recomputed from the start point and total distance each frame, so
				// the int truncation does not build up along the path.
				fireball[i].x = fireball[i].sx+(int)(Math.cos(fireball[i].angle) * fireball[i].dist);
				fireball[i].y = fireball[i].sy+(int)(Math.sin(fireball[i].angle) * fireball[i].dist);
				// A fireball leaving the screen frees its slot before any collision test.
				if((fireball[i].y<0)||(fireball[i].y>sheight)){fireball[i].active=false;continue;}
				if((fireball[i].x<0)||(fireball[i].x>swidth)){fireball[i].active=false;continue;}
				//check collisions with all drones, and player
				int d;
				for(d=0;d<drone.length;d++)
				{
					if(drone[d].active)
					{				
						fireball_rect.setLocation(fireball[i].x,fireball[i].y);
						drone_rect.setLocation(drone[d].x,drone[d].y);
						if(fireball_rect.intersects(drone_rect))
						{
							drone[d].active=false;
							fireball[i].active=false;
							explo_add(drone[d].x,drone[d].y);	//explosion effect at the destroyed drone
							// If the destroyed drone was being carried, the ship is freed so it
							// can hook another.
							if(player.carry==d) player.carry=-1;
							totaldrone--;
							
							//total = saved + remaining, min still possible?
							if(totaldrone<mindrone) setstate(State.OVER);
							else drones_allsaved();
							// The fireball is spent, so checking the remaining drones stops here.
							break;
						}
					}
				}
				//didnt hit a drone?
				if(fireball[i].active)
				{
					//check player hit - 5 lives
					player_rect.setLocation(player.x,player.y);
					// The player test runs only if no drone absorbed the fireball.
					if(fireball_rect.intersects(player_rect))
					{
						fireball[i].active=false;
						explo_add(fireball[i].x+8,fireball[i].y+8);	//explosion effect centre of the fireball
						player.lives--;
						
						// Reaching exactly 0 ends the game; draw_over tests lives == 0 to pick its
						// message.
						if(player.lives==0) setstate(State.OVER);
					}
				}
			}
		}
	}
	
	void fireball_draw(Graphics g)
	{
		for(int i=0;i<fireball.length;i++)
		{
			if(fireball[i].active)
			{
				g.drawImage(images[6],fireball[i].x,fireball[i].y,null);
			}
		}		
	}
	
	void shot_add(int px,int py)
	{
		for(int s=0;s<shot.length;s++)
		{
			if(!shot[s].active)
			{
				shot[s].active=true;
				// The offset of 15 puts the 2-pixel-wide shot near the middle of the paddle
				// sprite.
				shot[s].x=px+15;
				shot[s].y=py;
				
				break;
			}
		}
	}
	
	void shots_update()
	{
		int s,d,count;
		count=0;
		for(s=0;s<shot.length;s++)
		{
			if(shot[s].active)
			{
				// Shots move 8 pixels up per frame and are freed once above the top edge.
				shot[s].y-=8;//shot speed
				if(shot[s].y<0){shot[s].active=false;continue;}
				//check collisions with all drones, and player
				shot_rect.setLocation(shot[s].x,shot[s].y);
				for(d=0;d<drone.length;d++)
				{
					if(drone[d].active)
					{
						drone_rect.setLocation(drone[d].x,drone[d].y);
						if(shot_rect.intersects(drone_rect))
						{
							drone[d].active=false;
							shot[s].active=false;
							// Unlike the fireball branch, the explosion is centred on the drone by
							// adding 8.
							explo_add(drone[d].x+8,drone[d].y+8);	//explosion effect centre of dest drone
							if(player.carry==d) player.carry=-1;
							totaldrone--;
							
							//total = saved + remaining, min still possible?
							if(totaldrone<mindrone) setstate(State.OVER);
							else drones_allsaved();
							break;
						}
					}
				}
				//didnt hit a drone?
				if(shot[s].active)
				{
					//check player hit - 5 lives
					player_rect.setLocation(player.x,player.y);
					// As with fireballs, the ship is only tested when the shot did not hit a drone
					// first.
					if(shot_rect.intersects(player_rect))
					{
						explo_add(shot[s].x+8,shot[s].y+8);	//explosion effect at the shot
						shot[s].active=false;
						player.lives--;
						if(player.lives==0) setstate(State.OVER);
					}
				}
			}
		}
	}
	
	void shots_draw(Graphics g)
	{
		// Only active pool entries are drawn.
		for(XY s:shot) if(s.active) g.drawImage(images[3],s.x,s.y,null);
	}
	
	void draw_bg(Graphics g)
	{
		g.drawImage(images[0],0,0,null);
	}
	
	private final Font medFont = new Font("Arial", Font.PLAIN, 18),bigFont = new Font("Arial", Font.PLAIN, 20);
	/**
	 * Reassigned from the current Graphics each time a font is chosen, before any text is centred.
	 */
	private FontMetrics fmetric; 
	
	void draw_footer(Graphics g)
	{
		g.setFont(medFont);
		g.setColor(Color.white);
		g.drawString(url,510,sheight-5);
		g.drawString(version,2,sheight-5);
	}
	
	void draw_ready(Graphics g)
	{
		//Level # + level name + min drones + click to cont
		g.setFont(bigFont);
		fmetric = g.getFontMetrics(bigFont);
		
		g.setColor(Color.red);
		String txt = "Level " + String.valueOf(level);
		// Centring: (640 - text width) / 2 gives the left edge for drawString.
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150);
		
		g.setFont(medFont);
		fmetric = g.getFontMetrics(medFont);
		g.setColor(Color.orange);
		txt = "- "+ levelname +" -";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+60);
		
		txt = "Rescue at least " + String.valueOf(mindrone) + " drones!";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+120);
		
		g.setColor(Color.cyan);
		txt = " Click / Space to Continue! ";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+180);
	}
	
	void draw_done(Graphics g)
	{
		//Level # complete + rescued + bonus + score + click to cont
		g.setFont(bigFont);
		fmetric = g.getFontMetrics(bigFont);
		
		g.setColor(Color.green);
		String txt = "Level " + String.valueOf(level) + " Complete!";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,165);
		
		//drones rescued
		//bonus score
		//total score 
		String[] lines = new String[4];
		// player.score shown here already includes the bonus, added when setstate entered DONE.
		lines[0] = "Drones Rescued : " + String.valueOf(player.saved);
		lines[1] = "Time Bonus : " + String.valueOf(bonus);
		lines[2] = "";
		lines[3] = "Score " + String.valueOf(player.score);
		
		g.setFont(medFont);
		fmetric = g.getFontMetrics(medFont);
		g.setColor(Color.orange);
		
		int i = 0;
		// Rows are 30 pixels apart starting at 195, so the empty third line leaves a gap before
		// the score.
		for(String s:lines) {g.drawString(s,(swidth-fmetric.stringWidth(s))/2,195+30*i);i++;}
		
		g.setColor(Color.cyan);
		txt = " Click / Space to Continue! ";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,315);
	}
	
	void draw_over(Graphics g)
	{
		g.setFont(bigFont);
		g.setColor(Color.red);
		fmetric = g.getFontMetrics(bigFont);
		
		String txt = "Game Over";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150);
		
		g.setFont(medFont);
		g.setColor(Color.orange);
		fmetric = g.getFontMetrics(medFont);
		
		// Any route to OVER with lives left, including the 'q' key, shows the drone message.
		if(player.lives==0) txt = "Your ship has been destroyed by the humans";
		else txt = "You did not save enough drones";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+60);
		
		txt = "Final Score : " + String.valueOf(player.score);
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+120);
		
		g.setColor(Color.cyan);
		txt = " Click / Space to Continue! ";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+180);
	}
	
	void draw_completed(Graphics g)
	{
		g.setFont(bigFont);
		g.setColor(Color.green);
		fmetric = g.getFontMetrics(bigFont);
		
		String txt = "Mission Completed!";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150);
		
		g.setFont(medFont);
		g.setColor(Color.orange);
		fmetric = g.getFontMetrics(medFont);
		
		txt = "Thanks to your efforts, the invasion can resume!";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+60);
		
		txt = "Final Score : " + String.valueOf(player.score);
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+120);
		
		g.setColor(Color.cyan);
		txt = "Click / Space to Continue!";
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,150+180);
	}
	
	void draw_title(Graphics g)
	{
		String[] lines = {
			"by exampledev",
			"",
			"Rescue the Invader drone ships captured by the",
			"humans and return them home via the warp gate!",
			"",
			"Controls:",
			"Arrows : Move your ship",
			"Space : Drop a carried drone",
			"",
			"Click / Space to Start!"
		};			
			
		//title
		g.setFont(bigFont);
		g.setColor(Color.yellow);
		fmetric = g.getFontMetrics(bigFont);
		String txt = title;
		g.drawString(txt,(swidth-fmetric.stringWidth(txt))/2,64);
		
		int i=0;
		for(String s:lines) 
		{
			if((i==2)||(i==3)||(i==6)||(i==7))
			{
				g.setFont(medFont);
				g.setColor(Color.orange);
				fmetric = g.getFontMetrics(medFont);
			}
			else
			{
				g.setFont(bigFont);
				g.setColor(Color.red);
				fmetric = g.getFontMetrics(bigFont);
				if(i==9) g.setColor(Color.cyan);
			}				
			
			// Each row is 30 pixels below the previous, starting at y = 96.
			g.drawString(s,(swidth-fmetric.stringWidth(s))/2,96+i*30);
			i++;
		}
		
		g.setFont(medFont);
			g.setColor(Color.white);
			// Shows the best score recorded by setstate(WELCOME), which starts at 10.
			g.drawString("High Score : "+String.valueOf(hiscore),10,16);
	}
	
	void draw_game(Graphics g)
	{
		int i = 0;
		// Five life icons: with 3 lives, icons 3 and 4 are lost and use the second 16-pixel frame
		// of the sheet.
		for(i = 0;i<5;i++) {
			boolean alt;
			if((player.lives-1)<i) alt=true; else alt=false;
			g.drawImage(images[8],520+i*24,2,520+i*24+16,2+14,alt?16:0,0,alt?16+16:16,16,null);
		}
		
		// warp.alt selects one 32-pixel-wide frame from the gate's horizontal strip.
		g.drawImage(images[5],warp.x,warp.y,warp.x+32,warp.y+32,warp.alt*32,0,warp.alt*32+32,32,null);
		
		g.drawImage(images[1],player.x,player.y,null);
		
		int di=0;
		for(XY d:drone)
		{
			if(d.active) 
			{
				// Frame 0 of the drone sheet marks the carried drone; frame 1 is used for all
				// others.
				if(player.carry==di) g.drawImage(images[2],d.x,d.y,d.x+16,d.y+16,0,0,0+16,16,null);	//different frame when carried
				else g.drawImage(images[2],d.x,d.y,d.x+16,d.y+16,16,0,16+16,16,null);
			}
			di++;
		}
		if(paddle.active)	g.drawImage(images[4],paddle.x,paddle.y,null);
	
		if(tower) g.drawImage(images[7],(swidth/2)-16,sheight-72,null);
		
		g.setFont(medFont);
		g.setColor(Color.white);
		g.drawString("Score : "+String.valueOf(player.score),10,16);
		g.drawString("Saved : "+String.valueOf(player.saved)+" / "+String.valueOf(totaldrone)+" ("+String.valueOf(mindrone)+")",150,16);
		g.drawString("Bonus : "+String.valueOf(bonus),350,16);
		
		// Speed is reset each frame, then lowered by the checks below.
		player.speed = 2;	
		
		//slower when carrying, and always on level 4
		if(player.carry!=-1) player.speed=1;
		if(level==4) player.speed=1;
		
		// speed counts 4-pixel steps per frame, 8 pixels normally or 4 when slowed, keeping x
		// between 0 and 608 and y between 16 and 408.
		if(left)	for(int k=0;k<player.speed;k++) {if(player.x-4>=0) player.x-=4;}
		if(right)	for(int k=0;k<player.speed;k++) {if(player.x+32+4<=swidth) player.x+=4;}
		if(up)		for(int k=0;k<player.speed;k++) {if(player.y-4>=16) player.y-=4;}	
		if(down)	for(int k=0;k<player.speed;k++) {if(player.y+4<=sheight-72) player.y+=4;}
		
		// Hooking is tried only with empty hands, at a point 16 right and 24 below the ship's
		// corner.
		if(player.carry==-1) player.carry=drone_hook(player.x+16,player.y+24);
	}
	
	//call this when a drone is saved or destroyed, moves to state DONE if no drones are left
	boolean drones_allsaved()
	{
		// Returns true and moves to DONE only when no drone slot is active, whether drones were
		// saved or destroyed.
		boolean allsaved = true;
		for(XY d:drone) if(d.active) {allsaved=false;break;}
		if(allsaved) setstate(State.DONE);
		return allsaved;
	}
	
	void drone_update()
	{
		for(int i=0;i<drone.length;i++)
		{
			if(drone[i].active)
			{
				// A carried drone is pinned 8 right and 16 below the ship's corner.
				if(player.carry==i) {drone[i].x=player.x+8;drone[i].y=player.y+16;}
				else
				{
					// Dropped drones drift home 2 pixels per axis; ship and home coordinates are
					// multiples of 4, so the steps land exactly on home, which drone_hook needs.
					if(drone[i].x < drone[i].sx) drone[i].x+=2;
					if(drone[i].x > drone[i].sx) drone[i].x-=2;
					if(drone[i].y < drone[i].sy) drone[i].y+=2;
					if(drone[i].y > drone[i].sy) drone[i].y-=2;
				}
				
				//hit the warp gate area, disappear and add score
				if((drone[i].x+8>warp.x)&&(drone[i].x+8<warp.x+32)&&(drone[i].y+8>warp.y)&&(drone[i].y+8<warp.y+32))
				{
					// The drone counts as saved when its centre lies strictly inside the 32-by-32
					// gate.
					drone[i].active=false;
					player.saved++;
					player.score+=10;
					if(player.carry==i) player.carry=-1;
					
					try
					{
						clip[0].setFramePosition(0);
						clip[0].start();
					}
					catch(Exception e)
					{
						System.out.println("Problem playing the sound");
						System.out.println(e.toString());
					}
				
					// Saving the last active drone ends the level through this check.
					drones_allsaved();
				}
			}
		}
	}
	
	//index of the drone at the hook point, or -1
	int drone_hook(int x,int y)
	{
		// c advances for inactive slots too, so the returned value matches the drone array index.
		int c=0;
		for(XY d:drone) 
		{
			if(d.active)
			{
				if((d.x==d.sx)&&(d.y==d.sy)) //can only be picked up from its home position
				{
					// The pickup box is 32 by 32 from the drone's corner, larger than its 16-pixel
					// sprite, and the first matching slot wins.
					if((x>d.x)&&(x<d.x+32)&&(y>d.y)&&(y<d.y+32)) 
					{
						return c;
					}
				}
			}
			c++;
		}
		
		return -1;
	}
	
	public void keyReleased(KeyEvent e)
	{
		// Flags change only during play; level_set clears them at each level start.
		if(gamestate==State.GAME) switch(e.getKeyCode())
		{
			case KeyEvent.VK_LEFT: left=false;break;
			case KeyEvent.VK_UP: up=false;break;
			case KeyEvent.VK_RIGHT: right=false;break;
			case KeyEvent.VK_DOWN: down=false;break;
			
			default:break;
		}
	}
	
	public void keyPressed(KeyEvent e)
	{
		if(gamestate==State.GAME) switch(e.getKeyCode())
		{
			case KeyEvent.VK_LEFT: left=true;break;
			case KeyEvent.VK_UP: up=true;break;
			case KeyEvent.VK_RIGHT: right=true;break;
			case KeyEvent.VK_DOWN: down=true;break;
			
			default:break;
		}
	}
	
	public void keyTyped(KeyEvent k)
	{
		char c=k.getKeyChar();
		// From READY a space starts play, and the switch below then sees GAME and clears carry,
		// which level_set already set to -1.
		if(c==' ') nextstate();	//works from any state
		switch(gamestate)
		{
			case GAME:
				// Character 27 is Escape, which returns to the title and records the score there.
				if(c==27) setstate(State.WELCOME);
				if(c=='q') setstate(State.OVER);
				if(c==' ') player.carry=-1;	//drop the drone
			break;
			
			default:break;
		}
	}
}
