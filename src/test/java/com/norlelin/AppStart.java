package com.norlelin;

import com.norlelin.custom.Global;
import com.norlelin.custom.cardArray;

import java.util.List;

import org.junit.Test;

/**
 * The README's start: the launcher in the host, Robolectric, with the server stand-in running,
 * through to the main screen with its deck. `mvn test` skips it; -Dtest=AppStart runs it.
 */
public class AppStart extends AppTestSupport {

    private static void print(String language, List<cardArray> cards) {
        System.out.println(language + ": " + cards.size() + " cards");
        for (cardArray card : cards)
            System.out.println("  card " + card.card_id + (card.is_golden_card.equals("1") ? " (golden) " : " ") + card.description
                    + ", front " + card.front_file + ", back " + card.back_file);
    }

    @Test
    public void start() throws Exception {
        MainViewController main = startApp();
        System.out.println("Open: " + main.getClass().getSimpleName() + " (" + main.getString(R.string.app_name) + ")");
        print("Arabic", Global.cards_ar);
        print("English", Global.cards_en);
    }
}
