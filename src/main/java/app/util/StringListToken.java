package app.util;

import java.util.List;

import e6.a_2;

public class StringListToken extends a_2<List<String>> {

}
