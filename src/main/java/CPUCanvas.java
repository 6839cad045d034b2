/*
 * Draws the CPU's datapath: status lines, register boxes with their values, bus wiring,
 * control-signal names and the clock line, all coloured from the CPU window's fields. Each paint
 * builds the whole picture in an off-screen image and copies it to the screen in one call, and
 * update skips the usual background clear, so a repaint does not flicker. The CPU window changes
 * its register strings, signal colours, RTL text and clock markers and then calls repaint; the
 * canvas only reads them. Register values come through CPU.theBox, which the CPU constructor sets
 * to the same window it passes in here before creating the canvas.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The drawing is a fixed 555 by 645 pixels, a size repeated in getMinimumSize, in createImage and
 * in the background fill; all three must change together or part of the picture is left undrawn or
 * cut off.
 */
class CPUCanvas extends Canvas {

	private final CPU cpu; // Reference to the main program
	/**
	 * Made lazily by paint and dropped by invalidate, so it is created only once the canvas is
	 * able to make images, and remade after a layout change.
	 */
	private Image offScreenImage; // Off-screen buffer for double buffering

	CPUCanvas(final CPU cpu) {
		this.cpu = cpu;
		offScreenImage = null;
	}

	@Override
	public Dimension getPreferredSize() {
		// Preferred and minimum size are the same, so CPU's pack sizes the window to exactly the
		// drawing, and that window is not resizable.
		return getMinimumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(555, 645);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// With the buffer gone, the next paint creates a fresh one of the fixed size.
		offScreenImage = null;
	}

	@Override
	public void update(final Graphics g) {
		// Calling paint directly skips the default clear to the background colour; paint fills
		// every pixel of the off-screen image itself, so that clear would only add a flash.
		paint(g);
	}

	@Override
	public void paint(final Graphics g) {
		if (offScreenImage == null)
			offScreenImage = createImage(555, 645);
		Graphics offScreenGraphics = offScreenImage.getGraphics();
		// Off-screen drawing is limited to the area being repainted, and copying the image out is
		// limited by the same clip on g.
		offScreenGraphics.setClip(g.getClip());
		offScreenGraphics.setColor(getBackground());
		offScreenGraphics.fillRect(0, 0, 555, 645);

		// Each signal's colour is new Color(m, n, o) from CPU's fields: CPU's light sets m to 255
		// for a lit signal and 0 otherwise, so with n and o at their default 0 a lit signal draws
		// red and an unlit one black.
		Color Al = new Color(cpu.m2, cpu.n2, cpu.o2);
		Color Ainc = new Color(cpu.m3, cpu.n3, cpu.o3);
		Color Pcl = new Color(cpu.m4, cpu.n4, cpu.o4);
		Color Pcinc = new Color(cpu.m5, cpu.n5, cpu.o5);
		Color drl = new Color(cpu.m6, cpu.n6, cpu.o6);
		Color trl = new Color(cpu.m7, cpu.n7, cpu.o7);
		Color irl = new Color(cpu.m8, cpu.n8, cpu.o8);
		Color rl = new Color(cpu.m9, cpu.n9, cpu.o9);
		Color zl = new Color(cpu.m10, cpu.n10, cpu.o10);
		Color acl = new Color(cpu.m11, cpu.n11, cpu.o11);
		Color alus = new Color(cpu.m12, cpu.n12, cpu.o12);
		Color write = new Color(cpu.m13, cpu.n13, cpu.o13);
		Color read = new Color(cpu.m14, cpu.n14, cpu.o14);
		Color pcbus = new Color(cpu.m15, cpu.n15, cpu.o15);
		Color drhbus = new Color(cpu.m16, cpu.n16, cpu.o16);
		Color drlbus = new Color(cpu.m17, cpu.n17, cpu.o17);
		Color trbus = new Color(cpu.m18, cpu.n18, cpu.o18);
		Color rbus = new Color(cpu.m19, cpu.n19, cpu.o19);
		Color acbus = new Color(cpu.m20, cpu.n20, cpu.o20);
		Color clks = new Color(cpu.m21, cpu.n21, cpu.o21); // Colors
		// The clock markers are always pure red, whatever the CLK signal's state.
		Color dot = new Color(255, 0, 0);
		Color membus = new Color(cpu.m24, cpu.n24, cpu.o24);
		Color busmem = new Color(cpu.m23, cpu.n23, cpu.o23);

		Font tFont = new Font("SansSerif", Font.BOLD, 12);
		Font tinyFont = new Font("SansSerif", Font.PLAIN, 10); // Fonts
		Font miniFont = new Font("SansSerif", Font.PLAIN, 9);
		Font smallFont = new Font("SansSerif", Font.PLAIN, 11);
		Font bFont = new Font("SansSerif", Font.BOLD, 12);

		offScreenGraphics.setColor(Color.black);
		offScreenGraphics.setFont(smallFont);
		offScreenGraphics.drawString("Current CPU Status:", 20, 30);
		offScreenGraphics.drawString("Current RTL Statement:", 20, 45);
		offScreenGraphics.drawString("Current Memory Location:", 20, 60);
		offScreenGraphics.setFont(bFont);
		// The run flag is read here on the event thread while the run thread may change it; CPU
		// declares it volatile.
		offScreenGraphics.drawString(cpu.isRunning() ? "Running" : "Stopped",
				149, 30);
		offScreenGraphics.drawString(cpu.currentRTL, 149, 45);
		// The address last read or written, set by CPU's read, by STAC5 and by the Run command, is
		// shown in decimal.
		offScreenGraphics.drawString(String
				.valueOf(cpu.simulationStartNumber), 149,
				60);


		// Text offset for register values when not shown in binary
		int binOff = 0;
		// Hex shows 4 digits for AR and PC instead of 16, and 2 for the 8-bit registers instead of
		// 8, so the shorter text is moved right to stay near the box middle: 36 pixels for the
		// 16-bit registers and binOff / 2, 18, for the 8-bit ones.
		if (!CPU.bin)
			binOff = 36;
		
		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("AR", 273, 120);
		offScreenGraphics.setFont(tinyFont);
		// cv turns the stored binary string into hex when the view is hex; AR's 16 bits become 4
		// uppercase hex digits.
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.AR), 230 + binOff, 110);
		offScreenGraphics.drawRect(220, 100, 120, 30);
		// AR's output runs right from its box and up into the A[15..0] box, which leads toward M
		// at the top.
		offScreenGraphics.drawLine(355, 70, 355, 60);
		offScreenGraphics.drawLine(355, 60, 385, 60);
		offScreenGraphics.drawRect(335, 70, 40, 20);
		offScreenGraphics.drawLine(340, 115, 355, 115);
		offScreenGraphics.drawLine(355, 115, 355, 90);
		offScreenGraphics.drawString("A[15..0]", 337, 83);

		// Lines from x=100 into the left side of AR, PC, DR, R and the ALU are inputs taken from
		// the vertical bus line at x=100.
		offScreenGraphics.drawLine(100, 115, 220, 115);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("PC", 273, 180);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.PC), 230 + binOff, 170);
		offScreenGraphics.drawRect(220, 160, 120, 30);
		// Each triangle drawn from three lines, base at x=390 and point at x=410, is a buffer from
		// a register's output onto the line at x=460; its enable signal's stub is drawn at x=400
		// in the signal section.
		offScreenGraphics.drawLine(340, 175, 390, 175);
		offScreenGraphics.drawLine(100, 175, 220, 175);
		offScreenGraphics.drawLine(410, 175, 460, 175);
		offScreenGraphics.drawLine(390, 167, 390, 183);
		offScreenGraphics.drawLine(390, 167, 410, 175);
		offScreenGraphics.drawLine(390, 183, 410, 175);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("DR", 273, 240);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.DR), (255 + (binOff / 2)), 230);
		offScreenGraphics.drawRect(220, 220, 120, 30);
		offScreenGraphics.drawLine(340, 235, 390, 235);
		// DR's output splits at the dot: one branch feeds the low-byte buffer at y=235, one climbs
		// to the high-byte buffer at y=205, and one runs down and left into the inputs of TR at
		// y=295 and IR at y=355.
		offScreenGraphics.fillOval(371, 233, 4, 4);
		offScreenGraphics.drawLine(373, 205, 390, 205);
		offScreenGraphics.drawLine(373, 205, 373, 272);
		offScreenGraphics.drawLine(200, 272, 373, 272);
		offScreenGraphics.drawLine(200, 272, 200, 355);
		offScreenGraphics.fillOval(198, 293, 4, 4);
		offScreenGraphics.drawLine(200, 295, 220, 295);
		offScreenGraphics.drawLine(200, 355, 220, 355);
		offScreenGraphics.drawLine(100, 235, 220, 235);
		offScreenGraphics.drawLine(390, 227, 390, 243);
		offScreenGraphics.drawLine(390, 227, 410, 235);
		offScreenGraphics.drawLine(390, 243, 410, 235);
		offScreenGraphics.drawLine(410, 235, 460, 235);
		offScreenGraphics.drawLine(390, 197, 390, 213);
		offScreenGraphics.drawLine(390, 197, 410, 205);
		offScreenGraphics.drawLine(390, 213, 410, 205);
		offScreenGraphics.drawLine(410, 205, 460, 205);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("TR", 273, 300);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.TR), (255 + (binOff / 2)), 290);
		offScreenGraphics.drawRect(220, 280, 120, 30);
		offScreenGraphics.drawLine(340, 295, 390, 295);
		offScreenGraphics.drawLine(390, 287, 390, 303);
		offScreenGraphics.drawLine(390, 287, 410, 295);
		offScreenGraphics.drawLine(390, 303, 410, 295);
		offScreenGraphics.drawLine(410, 295, 460, 295);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("IR", 274, 360);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.IR), (255 + (binOff / 2)), 350);
		// IR's box has no buffer to the bus; only its value and its load input are drawn.
		offScreenGraphics.drawRect(220, 340, 120, 30);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("R", 275, 420);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.R), (255 + (binOff / 2)), 410);
		offScreenGraphics.drawRect(220, 400, 120, 30);
		offScreenGraphics.drawLine(340, 415, 390, 415);
		offScreenGraphics.drawLine(100, 415, 220, 415);
		offScreenGraphics.drawLine(390, 407, 390, 423);
		offScreenGraphics.drawLine(390, 407, 410, 415);
		offScreenGraphics.drawLine(390, 423, 410, 415);
		offScreenGraphics.drawLine(410, 415, 460, 415);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("ALU", 149, 480);
		offScreenGraphics.drawString("AC", 273, 480);
		offScreenGraphics.setFont(tinyFont);
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.AC), (255 + (binOff / 2)), 470);
		offScreenGraphics.drawRect(220, 460, 120, 30);
		// The ALU's output feeds AC, and the dot at x=190 branches it down to the gate that drives
		// Z.
		offScreenGraphics.drawLine(180, 475, 220, 475);
		offScreenGraphics.drawLine(190, 475, 190, 535);
		offScreenGraphics.drawLine(190, 535, 229, 535);
		offScreenGraphics.drawLine(267, 535, 300, 535);
		offScreenGraphics.fillOval(188, 473, 4, 4);
		// Two arcs and a small circle draw the gate feeding Z, its bubble at the output just
		// before Z's input at x=300.
		offScreenGraphics.drawArc(219, 520, 10, 30, 90, -173);
		offScreenGraphics.drawArc(180, 520, 80, 30, 84, -166);
		offScreenGraphics.drawOval(261, 532, 6, 6);
		offScreenGraphics.drawRect(140, 460, 40, 30);
		offScreenGraphics.drawLine(100, 483, 140, 483);
		offScreenGraphics.drawLine(340, 475, 390, 475);
		offScreenGraphics.drawLine(390, 467, 390, 483);
		offScreenGraphics.drawLine(390, 467, 410, 475);
		offScreenGraphics.drawLine(390, 483, 410, 475);
		offScreenGraphics.drawLine(410, 475, 460, 475);
		offScreenGraphics.drawLine(120, 467, 140, 467);
		// AC's output is tapped at x=348 and routed over the top back into the ALU's upper input
		// at y=467, while the bus enters its lower input at y=483.
		offScreenGraphics.drawLine(120, 452, 348, 452);
		offScreenGraphics.drawLine(120, 452, 120, 467);
		offScreenGraphics.drawLine(348, 452, 348, 475);
		offScreenGraphics.fillOval(346, 473, 4, 4);

		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("Z", 317, 540);
		offScreenGraphics.setFont(tinyFont);
		// Z is one bit and so one character in either view, which is why its text needs no offset.
		offScreenGraphics.drawString(CPU.cv(CPU.theBox.Z), 317, 530);
		offScreenGraphics.drawRect(300, 520, 40, 30);

		// The outer lines draw the bus as a closed loop between x=60 and x=500, its inner side at
		// x=100 and x=460, with the memory interface on top between x=460 and x=500.
		offScreenGraphics.drawLine(60, 100, 60, 615);
		offScreenGraphics.drawLine(100, 100, 100, 580);
		offScreenGraphics.drawLine(100, 580, 460, 580);
		offScreenGraphics.drawLine(60, 615, 500, 615);
		offScreenGraphics.drawLine(460, 580, 460, 110);
		offScreenGraphics.drawLine(500, 615, 500, 110);
		offScreenGraphics.drawLine(460, 110, 500, 110);
		offScreenGraphics.drawLine(60, 100, 100, 100);
		// Two opposed triangles between y=93 and y=107 are the buffers joining the bus to D[7..0],
		// one pointing down at x=482..492 and one pointing up at x=468..478; MEMBUS and BUSMEM
		// have their stubs at the left and right of them.
		offScreenGraphics.drawLine(480, 90, 480, 93);
		offScreenGraphics.drawLine(480, 110, 480, 107);
		offScreenGraphics.drawLine(473, 93, 487, 93);
		offScreenGraphics.drawLine(473, 107, 487, 107);
		offScreenGraphics.drawLine(473, 107, 473, 104);
		offScreenGraphics.drawLine(487, 107, 487, 104);
		offScreenGraphics.drawLine(473, 93, 473, 96);
		offScreenGraphics.drawLine(487, 93, 487, 96);
		offScreenGraphics.drawLine(487, 104, 482, 96);
		offScreenGraphics.drawLine(487, 104, 492, 96);
		offScreenGraphics.drawLine(473, 96, 468, 104);
		offScreenGraphics.drawLine(473, 96, 478, 104);
		offScreenGraphics.drawLine(482, 96, 492, 96);
		offScreenGraphics.drawLine(468, 104, 478, 104);
		offScreenGraphics.drawRect(460, 70, 40, 20);
		offScreenGraphics.drawString("D[7..0]", 464, 83);
		offScreenGraphics.drawLine(450, 40, 480, 40);
		offScreenGraphics.drawLine(480, 40, 480, 70);
		offScreenGraphics.setFont(tFont);
		offScreenGraphics.drawString("M", 414, 44);
		offScreenGraphics.setFont(tinyFont);
		// M is the memory box: READ and WRITE enter it from the left and D[7..0] leaves it on the
		// right.
		offScreenGraphics.drawRect(385, 10, 65, 60);

		// Control signals

		offScreenGraphics.setFont(miniFont);
		// Each group sets its signal's colour and then draws a short stub with the signal's name
		// and, for a register, the input label inside the box; setColor has to come first, or the
		// text takes the previous signal's colour.
		offScreenGraphics.setColor(Al);
		offScreenGraphics.drawLine(240, 130, 240, 136);
		offScreenGraphics.drawString("ARLOAD", 222, 146);
		offScreenGraphics.drawString("LD", 235, 129);
		offScreenGraphics.setColor(Ainc);
		offScreenGraphics.drawLine(280, 130, 280, 136);
		offScreenGraphics.drawString("ARINC", 266, 146);
		offScreenGraphics.drawString("INC", 273, 129);
		offScreenGraphics.setColor(Pcl);
		offScreenGraphics.drawLine(240, 190, 240, 196);
		offScreenGraphics.drawString("PCLOAD", 222, 206);
		offScreenGraphics.drawString("LD", 235, 189);
		offScreenGraphics.setColor(Pcinc);
		offScreenGraphics.drawLine(280, 190, 280, 196);
		offScreenGraphics.drawString("PCINC", 266, 206);
		offScreenGraphics.drawString("INC", 273, 189);
		offScreenGraphics.setColor(drl);
		offScreenGraphics.drawLine(240, 250, 240, 256);
		offScreenGraphics.drawString("DRLOAD", 222, 266);
		offScreenGraphics.drawString("LD", 235, 249);
		offScreenGraphics.setColor(trl);
		offScreenGraphics.drawLine(240, 310, 240, 316);
		offScreenGraphics.drawString("TRLOAD", 222, 326);
		offScreenGraphics.drawString("LD", 235, 309);
		offScreenGraphics.setColor(irl);
		offScreenGraphics.drawLine(240, 370, 240, 376);
		offScreenGraphics.drawString("IRLOAD", 224, 386);
		offScreenGraphics.drawString("LD", 235, 369);
		offScreenGraphics.setColor(rl);
		offScreenGraphics.drawLine(240, 430, 240, 436);
		offScreenGraphics.drawString("RLOAD", 225, 446);
		offScreenGraphics.drawString("LD", 235, 429);
		offScreenGraphics.setColor(zl);
		// ZLOAD sits under the Z box, lower and further right than the other register loads.
		offScreenGraphics.drawLine(310, 550, 310, 556);
		offScreenGraphics.drawString("ZLOAD", 296, 566);
		offScreenGraphics.drawString("LD", 305, 549);
		offScreenGraphics.setColor(acl);
		offScreenGraphics.drawLine(240, 490, 240, 496);
		offScreenGraphics.drawString("ACLOAD", 222, 506);
		offScreenGraphics.drawString("LD", 235, 489);
		offScreenGraphics.setColor(alus);
		offScreenGraphics.drawLine(150, 490, 150, 496);
		offScreenGraphics.drawString("ALUS[1..7]", 126, 506);
		offScreenGraphics.drawString("S", 148, 489);
		offScreenGraphics.setColor(write);
		offScreenGraphics.drawLine(355, 40, 385, 40);
		offScreenGraphics.drawString("WRITE", 323, 44);
		offScreenGraphics.setColor(read);
		offScreenGraphics.drawLine(355, 20, 385, 20);
		offScreenGraphics.drawString("READ", 328, 24);
		offScreenGraphics.setColor(pcbus);
		offScreenGraphics.drawLine(400, 171, 400, 165);
		offScreenGraphics.drawString("PCBUS", 385, 162);
		offScreenGraphics.setColor(drhbus);
		offScreenGraphics.drawLine(400, 201, 400, 195);
		offScreenGraphics.drawString("DRHBUS", 381, 192);
		offScreenGraphics.setColor(drlbus);
		offScreenGraphics.drawLine(400, 231, 400, 225);
		offScreenGraphics.drawString("DRLBUS", 380, 222);
		offScreenGraphics.setColor(trbus);
		offScreenGraphics.drawLine(400, 291, 400, 285);
		offScreenGraphics.drawString("TRBUS", 385, 282);
		offScreenGraphics.setColor(rbus);
		offScreenGraphics.drawLine(400, 411, 400, 405);
		offScreenGraphics.drawString("RBUS", 388, 402);
		offScreenGraphics.setColor(acbus);
		offScreenGraphics.drawLine(400, 471, 400, 465);
		offScreenGraphics.drawString("ACBUS", 385, 462);
		offScreenGraphics.setColor(membus);
		// MEMBUS and BUSMEM draw only tiny stubs beside the buffers at the memory interface.
		offScreenGraphics.drawLine(470, 100, 467, 100);
		offScreenGraphics.drawString("MEMBUS", 427, 104);
		offScreenGraphics.setColor(busmem);
		offScreenGraphics.drawLine(490, 101, 492, 101);
		offScreenGraphics.drawString("BUSMEM", 495, 104);

		// ###CLOCK###
		paintCLK(offScreenGraphics);
		// For the pulse CPU sets dot1 to dot4 to 435, 597, 422 and 177, giving 6x6 squares at
		// (365, 557) beside the CLK input and at (352, 137) at the top of the clock line; after
		// half the pause CPU sets all four to 0, 0 - 70 fails the test below, and the squares
		// vanish.
		offScreenGraphics.setColor(dot);
		if (((cpu.dot1 - 70) > 0) && ((cpu.dot2 - 40) > 0))
			offScreenGraphics.fillRect(cpu.dot1 - 70, cpu.dot2 - 40, 6, 6);

		offScreenGraphics.setColor(dot);
		if (((cpu.dot3 - 70) > 0) && ((cpu.dot4 - 40) > 0))
			offScreenGraphics.fillRect(cpu.dot3 - 70, cpu.dot4 - 40, 6, 6);

		// Copying the finished image in one call is what makes each repaint appear whole; the
		// Graphics made from the image is disposed because each paint gets a new one.
		g.drawImage(offScreenImage, 0, 0, this);
		offScreenGraphics.dispose();
	}

	/**
	 * Draws the clock wiring red only while CPU's CLK field m21 is exactly 255, the value CPU's
	 * light sets for a lit signal, and black otherwise.
	 */
	public void paintCLK(final Graphics g) {
		if (cpu.m21 == 255)
			g.setColor(Color.red);
		else
			g.setColor(Color.black);
		g.drawString("CLK", 377, 564);
		// The line at x=355 carries the clock from the CLK input at y=560 up to y=140; each tap
		// turns up at x=320 into the bottom edge of a register box, at y=130 for AR through y=490
		// for AC, and at x=330 into Z's box at y=550.
		g.drawLine(355, 140, 355, 560);
		g.drawLine(330, 560, 375, 560);
		g.drawLine(320, 500, 355, 500);
		g.drawLine(320, 440, 355, 440);
		g.drawLine(320, 380, 355, 380);
		g.drawLine(320, 320, 355, 320);
		g.drawLine(320, 260, 355, 260);
		g.drawLine(320, 200, 355, 200);
		g.drawLine(320, 140, 355, 140);
		// Dots mark the junctions; the top tap at y=140 is a corner rather than a junction, so it
		// has none.
		g.fillOval(353, 558, 4, 4);
		g.fillOval(353, 498, 4, 4);
		g.fillOval(353, 438, 4, 4);
		g.fillOval(353, 378, 4, 4);
		g.fillOval(353, 318, 4, 4);
		g.fillOval(353, 258, 4, 4);
		g.fillOval(353, 198, 4, 4);
		g.drawLine(330, 550, 330, 560);
		g.drawLine(320, 490, 320, 500);
		g.drawLine(320, 430, 320, 440);
		g.drawLine(320, 370, 320, 380);
		g.drawLine(320, 310, 320, 320);
		g.drawLine(320, 250, 320, 260);
		g.drawLine(320, 190, 320, 200);
		g.drawLine(320, 130, 320, 140);
	}
}
