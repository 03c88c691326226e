/*
 * Drives one Rescue game the way its window would, so the tests can check its screens, movement,
 * rescues, hits and scoring. Synthetic key and mouse events go to its listener methods, and each
 * frame() paints once onto an off-screen 640x480 image, which is what moves the game forward.
 * Helpers place the warp gate, a paddle shot or a fireball on a drone or the saucer so that the
 * next painted frame settles that collision. JUnit builds a fresh instance for each test, so every
 * test starts from a new game seeded with 7.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/**
 * Plays the game as its window does: key events, clicks, and frames painted on an image.
 */
public class RescueTest
{
	Rescue r = new Rescue();
	Graphics g = new BufferedImage(640,480,BufferedImage.TYPE_INT_RGB).getGraphics();
	
	RescueTest()
	{
		// A fixed seed makes everything the game draws from rand repeat on each run, which the
		// exact positions and counts asserted below rely on.
		r.rand = new Random(7);
	}
	
	String state()
	{
		return String.valueOf(r.gamestate);
	}
	
	void frame()
	{
		r.paint(g);
	}
	
	void type(char c)
	{
		// AWT only accepts a KEY_TYPED event whose key code is VK_UNDEFINED, so the event carries
		// just the character.
		r.keyTyped(new KeyEvent(r,KeyEvent.KEY_TYPED,0,0,KeyEvent.VK_UNDEFINED,c));
	}
	
	void key(int code,boolean down)
	{
		// Pressed and released events carry the key code instead; movement lasts from the press
		// until the matching release.
		KeyEvent e = new KeyEvent(r,down?KeyEvent.KEY_PRESSED:KeyEvent.KEY_RELEASED,0,0,code,KeyEvent.CHAR_UNDEFINED);
		if(down) r.keyPressed(e); else r.keyReleased(e);
	}
	
	void play()	//title -> level intro -> play
	{
		type(' ');
		type(' ');
	}
	
	void save(int d)	//warp gate over a drone
	{
		// Putting the gate on the drone makes the next frame rescue it: the drone goes inactive
		// and the score rises by 10.
		r.warp.x=r.drone[d].x;
		r.warp.y=r.drone[d].y;
		frame();
	}
	
	void save_all()
	{
		// Only drones still active are taken, and rescuing every one of them ends the level with
		// DONE.
		for(int d=0;d<r.drone.length;d++) if(r.drone[d].active) save(d);
	}
	
	void shoot(XY at)	//paddle shot that reaches this spot in the next frame
	{
		r.shot[0].active=true;
		// The shot rises 8 pixels per frame, as the paddle test checks, so starting it 8 below the
		// target puts it on the target after one frame.
		r.shot[0].x=at.x+4;
		r.shot[0].y=at.y+8;
		frame();
	}
	
	void burn(XY at)	//fireball that reaches this spot in the next frame
	{
		XY f=r.fireball[0];
		f.active=true;
		f.sx=at.x;
		f.sy=at.y;
		f.angle=0;
		f.dist=-3;
		frame();
	}
	
	@Test
	void start_loads_sprites_and_sounds_and_draws_the_title() throws Exception
	{
		for(int i=0;i<10;i++) assertNotNull(Rescue.images[i]);
		for(int i=0;i<3;i++) assertNotNull(AudioSystem.getAudioInputStream(Rescue.class.getClassLoader().getResource("wav/"+i+".wav")));
		frame();
		assertEquals("WELCOME",state());
	}
	
	@Test
	void click_and_space_lead_through_the_screens()
	{
		// The click goes through dispatchEvent, the same path a real click takes, and opens level
		// 1 at READY.
		r.dispatchEvent(new MouseEvent(r,MouseEvent.MOUSE_CLICKED,0,0,320,240,1,false,MouseEvent.BUTTON1));
		assertEquals("READY",state());
		assertEquals(1,r.level);
		type(' ');
		assertEquals("GAME",state());
		save_all();
		assertEquals("DONE",state());
		type(' ');
		assertEquals("READY",state());
		assertEquals(2,r.level);
		// 5 drones at 10 points make 50, and the remaining 100 is the time bonus added when the
		// level ends.
		assertEquals(150,r.player.score);
		type(' ');
		// Space starts level 2, q gives up and the next space returns to the title, keeping 150 as
		// the high score.
		type('q');
		type(' ');
		assertEquals("WELCOME",state());
		assertEquals(150,r.hiscore);
		type(' ');
		assertEquals(1,r.level);
		assertEquals(5,r.player.lives);
		assertEquals(0,r.player.score);
	}
	
	@Test
	void arrows_move_the_saucer_until_released()
	{
		play();
		key(KeyEvent.VK_LEFT,true);
		frame();
		// One frame with left held moves the saucer 4 pixels from 300; after release it stays put.
		assertEquals(296,r.player.x);
		key(KeyEvent.VK_LEFT,false);
		frame();
		assertEquals(296,r.player.x);
		r.level=4;
		key(KeyEvent.VK_DOWN,true);
		frame();
		assertEquals(236,r.player.y);
	}
	
	@Test
	void the_saucer_stops_at_the_edges_of_the_play_area()
	{
		play();
		r.player.x=4;
		r.player.y=20;
		key(KeyEvent.VK_LEFT,true);
		key(KeyEvent.VK_UP,true);
		frame();
		// Each start is one 4-pixel step inside an edge, so the frame lands exactly on the limits
		// 0,16 and later 608,408.
		assertEquals(0,r.player.x);
		assertEquals(16,r.player.y);
		key(KeyEvent.VK_LEFT,false);
		key(KeyEvent.VK_UP,false);
		r.player.x=604;
		r.player.y=404;
		key(KeyEvent.VK_RIGHT,true);
		key(KeyEvent.VK_DOWN,true);
		frame();
		assertEquals(608,r.player.x);
		assertEquals(408,r.player.y);
	}
	
	@Test
	void a_hooked_drone_follows_the_saucer_to_the_warp_gate()
	{
		play();
		XY d=r.drone[0];
		r.player.x=d.x-8;
		r.player.y=d.y-16;
		frame();
		// With the saucer 8 left of and 16 above the drone, a single frame hooks drone 0 (carry
		// holds its index, -1 for none).
		assertEquals(0,r.player.carry);
		key(KeyEvent.VK_UP,true);
		frame();
		key(KeyEvent.VK_UP,false);
		assertEquals(404,r.player.y);
		assertEquals(420,d.y);
		type(' ');
		// Space drops the drone; it falls 4 pixels over two frames, then the third frame hooks it
		// again because nothing is carried.
		assertEquals(-1,r.player.carry);
		frame();
		frame();
		assertEquals(424,d.y);
		frame();
		assertEquals(0,r.player.carry);
		save(0);
		assertFalse(d.active);
		assertEquals(1,r.player.saved);
		assertEquals(10,r.player.score);
		assertEquals(-1,r.player.carry);
	}
	
	@Test
	void the_hook_takes_a_resting_drone_only_when_nothing_is_carried()
	{
		play();
		XY d=r.drone[0];
		r.player.x=d.x-8;
		r.player.y=d.y-16;
		// Two pixels off the hook spot the drone is missed on the first frame but taken on the
		// second.
		d.x+=2;
		frame();
		assertEquals(-1,r.player.carry);
		frame();
		assertEquals(0,r.player.carry);
		r.player.x+=32;
		frame();
		assertEquals(0,r.player.carry);
		assertEquals(r.drone[1].sx,r.drone[1].x);
	}
	
	@Test
	void a_destroyed_drone_ends_the_game_only_when_the_minimum_is_out_of_reach()
	{
		play();	//level 1: 5 drones, at least 4
		for(int d=0;d<4;d++) save(d);
		// Four rescues already meet level 1's minimum, so losing the fifth drone still ends the
		// level as DONE.
		shoot(r.drone[4]);
		assertFalse(r.drone[4].active);
		assertTrue(r.explo[0].active);
		assertEquals("DONE",state());
		play();	//level 2: 8 drones, at least 6, and the tower
		save(0);
		burn(r.drone[1]);
		burn(r.drone[2]);
		assertEquals("GAME",state());
		// 1 rescued plus 5 left reaches 6, but the third burn leaves 1 plus 4, which is 5, so the
		// game is over.
		burn(r.drone[3]);
		assertEquals("OVER",state());
	}
	
	@Test
	void the_paddle_fires_upward_and_each_hit_on_the_saucer_costs_a_life()
	{
		play();
		// Waits up to 200 frames for the paddle to fire on its own.
		for(int i=0;i<200&&!r.shot[0].active;i++) frame();
		int y=r.shot[0].y;
		frame();
		assertEquals(y-8,r.shot[0].y);
		// Five hits take lives from 5 down to 0, and the last one ends the game.
		for(int lives=4;lives>=0;lives--)
		{
			assertEquals("GAME",state());
			shoot(r.player);
			assertEquals(lives,r.player.lives);
		}
		assertEquals("OVER",state());
	}
	
	@Test
	void five_levels_with_their_own_drones_then_mission_completed()
	{
		int[] total={5,8,10,10,12},min={4,6,8,8,12};
		play();
		for(int l=1;l<=5;l++)
		{
			int active=0;
			for(XY d:r.drone) if(d.active) active++;
			assertEquals(total[l-1],active);
			assertEquals(total[l-1],r.totaldrone);
			assertEquals(min[l-1],r.mindrone);
			// Level 2 has no paddle, and the tower appears from level 2 on.
			assertEquals(l!=2,r.paddle.active);
			assertEquals(l>1,r.tower);
			save_all();
			assertEquals("DONE",state());
			type(' ');
			// After level 5 one space reaches COMPLETE, with no intro screen to pass.
			if(l<5) type(' ');
		}
		assertEquals("COMPLETE",state());
		type(' ');
		assertEquals("WELCOME",state());
		assertEquals(r.player.score,r.hiscore);
	}
	
	@Test
	void the_time_bonus_counts_down_in_play_and_is_added_at_the_end()
	{
		play();
		for(int i=0;i<26;i++) frame();
		// The bonus starts at 100 and loses 1 after 26 frames of play.
		assertEquals(99,r.bonus);
		save_all();
		// 5 rescues give 50, plus the 99 left in the bonus, making 149; after the level ends,
		// further frames no longer lower the bonus.
		assertEquals(149,r.player.score);
		for(int i=0;i<26;i++) frame();
		assertEquals(99,r.bonus);
	}
	
	@Test
	void escape_returns_to_the_title_and_q_gives_up()
	{
		play();
		save(0);
		save(1);
		// Character 27 is Escape, which leaves the game and records the 20 points from two rescues
		// as the high score.
		type((char)27);
		assertEquals("WELCOME",state());
		assertEquals(20,r.hiscore);
		play();
		type('q');
		assertEquals("OVER",state());
		// Giving up with q costs no lives, and its score of 0 leaves the high score at 20.
		assertEquals(5,r.player.lives);
		type(' ');
		assertEquals(20,r.hiscore);
	}
}
