/*
 * Holds constant tables: 21 rows of five ints whose first value counts up from 1 to 21 and whose
 * last counts down from 23 to 3, with the middle three fixed at 5, 5 and 3.
 */
package unnamed;

public interface LevelTable
{
	final static int   entries[][] =
	{
		{ 1,        5,         5, 3, 23},        
		{ 2,        5,         5, 3, 22},     
		{ 3,        5,         5, 3, 21},
		{ 4,        5,         5, 3, 20},
		{ 5,        5,         5, 3, 19},
		{ 6,        5,         5, 3, 18},
		{ 7,        5,         5, 3, 17},
		{ 8,        5,         5, 3, 16},
		{ 9,        5,         5, 3, 15},
		{ 10,       5,         5, 3, 14},
		{ 11,       5,         5, 3, 13},
		{ 12,       5,         5, 3, 12},
		{ 13,       5,         5, 3, 11},
		{ 14,       5,         5, 3, 10},
		{ 15,       5,         5, 3, 9},
		{ 16,       5,         5, 3, 8},
		{ 17,       5,         5, 3, 7},
		{ 18,       5,         5, 3, 6},
		{ 19,       5,         5, 3, 5},
		{ 20,       5,         5, 3, 4},
		{ 21,       5,         5, 3, 3}         
	};
	   
	/**
	 * Three ascending values, 10000 to 45000.
	 */
	final static int bonuses[] = new int[]{
		10000,
		30000,
		45000,
	};

}
