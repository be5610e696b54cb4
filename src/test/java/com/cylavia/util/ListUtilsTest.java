/*
 * Checks that ListUtils.list turns varargs into a list, and splits a bracketed string at commas,
 * keeping the space after each comma. It returns an empty list when given the Integer 0 as its
 * second argument, and throws ListFormatException for "[]".
 */
package com.cylavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ListUtilsTest
{
	@Test
	public void listsArraysAndBracketedStrings() throws Exception
	{
		assertEquals(Arrays.asList("-dev", "-pre", "-snapshot"), ListUtils.list("-dev", "-pre", "-snapshot"));
		assertEquals(Arrays.asList("1.7.9", " 1.7.10"), ListUtils.list("[1.7.9, 1.7.10]", ""));
		assertTrue(ListUtils.list("[1, 2]", 0).isEmpty());
	}

	@Test(expected = ListUtils.ListFormatException.class)
	public void refusesAnEmptyList() throws Exception
	{
		ListUtils.list("[]", "");
	}
}
