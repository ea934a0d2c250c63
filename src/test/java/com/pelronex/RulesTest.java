package com.pelronex;

import static org.junit.Assert.*;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Favorite;

import java.util.ArrayList;

import org.junit.Test;

public class RulesTest extends AppTest {
	/** Rules of jobs 13, 15, 16, 22: a seed without stage reads as expired and seedless; favourites are kept once each. */
	@Test
	public void stagesAndFavourites() {
		main(null);
		DatabaseImp db = new DatabaseImp(context());
		db.open();
		Bonus_Stage none = db.get_stage_with_seedid(9L);
		assertEquals("null,0.0,true,false", none.seed_id + "," + none.amount + "," + none.expired + "," + none.recursive);
		Favorite f = new Favorite();
		f.id = 1L;
		f.seed_id = 2L;
		ArrayList<Favorite> again = new ArrayList<>();
		again.add(f);
		db.save_favorites_server_to_db(again);
		db.save_favorite("2");
		assertEquals(1, db.get_favorite_seeds().size());
		db.close();
	}
}
