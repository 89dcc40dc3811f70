package com.cymelio.freshtime.view;

//# 		空白条
public class Blank {

}
