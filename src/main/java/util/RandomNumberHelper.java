/*
 * Draws distinct random integers from 0 to largest_value - 1 by removing uniformly chosen entries
 * from a list of all candidates.
 */
package util;

import java.util.ArrayList;
import java.util.Random;

/**
 * 
 * Contains static helper functions for generating random numbers from special distributions
 */
public class RandomNumberHelper {
	
	/**
	 * randomly samples without replacement from the values 0 to largest_value - 1
	 */
	public static int[] randomArray(final int largest_value, final int number_to_choose) {
		if (largest_value < 1 || number_to_choose < 1) {
			throw new IllegalArgumentException("this function is only for positive integers");
		} else if (number_to_choose > largest_value) {
			throw new IllegalArgumentException("the number to choose cannot exceed the largest value");
		}
		
		final int[] ret = new int[number_to_choose];
		
		final ArrayList<Integer> full_list = new ArrayList<>();
		for (int i = 0; i < largest_value; i++) {
			full_list.add(i);
		}
		
		// Choosing every value skips the random draws: the result is 0 to n-1 in ascending order,
		// not shuffled.
		if (number_to_choose == largest_value) {
			final int[] complete_list = new int[largest_value];
			for (int i = 0; i < full_list.size(); i++) {
				complete_list[i] = full_list.get(i);
			}
			return complete_list;
		} else {
			final Random rand = new Random();
			int index;
			int num_chosen = 0;
			while (num_chosen < number_to_choose) {
				// The list shrinks by one with each draw, so the bound falls as num_chosen rises.
				// Example: with largest_value 5 and 2 to choose, nextInt(5) picks one of five,
				// then nextInt(4) picks one of the four left. Results come out in draw order.
				index = rand.nextInt(largest_value - num_chosen);
				ret[num_chosen++] = full_list.remove(index);
			}
		}
		return ret;
	}
}
