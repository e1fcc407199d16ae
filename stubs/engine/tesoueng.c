/* Stand-in for the app's native palm-analysis engine libtesoueng (JNI side of unbalance.tesoueng).
 * Only the members the app calls. DoTesouProcEx analyses the pixels last given to SetBitmapData:
 * the hand is where the photo differs from its background (the mean of the border pixels); the
 * outline, the palm lines and the type code are worked out from that region's measures. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define NROW 16		/* outline rows sampled down each side */
#define NPT 12		/* points of each palm line */
#define MAXF 128	/* floats kept per line */

static char g_path[1024];					/* nativeInit's path, kept only */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jint *g_img = NULL;					/* ARGB pixels from SetBitmapData */
static int g_w = 0, g_h = 0;
static float g_line[5][MAXF];				/* 0 outline, 1 life, 2 head, 3 heart, 4 simian */
static int g_len[5];						/* floats in each line */
static volatile int g_cancel = 0;			/* set by TestJNI: no more callbacks */

/* result of one analysis, copied into the TesouObject */
typedef struct {
	int w, h, err, simian, join, bottom, top, recog, marriage, fate, finger[5];
} Res;

/* the region's frame, used while the palm lines are laid out */
static int P_x0, P_y0, P_bw, P_bh, P_left, P_st, *P_rl, *P_rr;

static void addpt(int li, double x, double y)
{
	if (g_len[li] + 2 > MAXF)
		return;
	g_line[li][g_len[li]++] = (float)x;
	g_line[li][g_len[li]++] = (float)y;
}

/* t: 0 at the thumb side of the box .. 1 at the little-finger side; v: 0 top .. 1 bottom.
 * The point is kept inside the region's row. */
static void palmpt(int li, double t, double v)
{
	double x = P_left ? P_x0 + (1.0 - t) * (P_bw - 1) : P_x0 + t * (P_bw - 1);
	int y = P_y0 + (int)(v * (P_bh - 1));

	if (P_rl[y] >= 0) {
		double m = (P_rr[y] - P_rl[y]) * 0.08;
		if (x < P_rl[y] + m) x = P_rl[y] + m;
		if (x > P_rr[y] - m) x = P_rr[y] - m;
	}
	addpt(li, x * P_st + P_st / 2.0, y * P_st + P_st / 2.0);
}

/* first and last index where hist reaches 2% of its peak (ignores stray specks) */
static void span(const int *hist, int n, int *lo, int *hi)
{
	int i, m = 2;
	for (i = 0; i < n; i++)
		if (hist[i] / 50 > m) m = hist[i] / 50;
	for (*lo = 0; *lo < n - 1 && hist[*lo] < m; ++*lo);
	for (*hi = n - 1; *hi > *lo && hist[*hi] < m; --*hi);
}

static int clamp3(double v)
{
	return v < 0 ? 0 : v > 3 ? 3 : (int)v;
}

/* Analyses g_img into r, the line buffers and code ("abc", "41", "?" or "!0"). Caller holds g_lock. */
static void analyse(int left, Res *r, char *code)
{
	int st, gw, gh, n, x, y, k, nb = 0, edge = 0, inbox = 0, x0, x1, y0, y1, bw, bh, a, b, c;
	int *rowc, *colc, *rl, *rr, *ctop;
	double sl = 0, sl2 = 0, br = 0, bg = 0, bb = 0, sd = 0, nd = 0, thr, lum, var;
	double area = 0, sx = 0, sy = 0, scon = 0, frac, aspect, fill, cyr;
	unsigned char *mask;

	memset(r, 0, sizeof *r);
	memset(g_len, 0, sizeof g_len);
	r->w = g_w > 0 ? g_w : 1;
	r->h = g_h > 0 ? g_h : 1;
	r->err = 2000;
	strcpy(code, "?");
	if (g_img == NULL)
		return;
	st = (g_w > g_h ? g_w : g_h) / 320 + 1;		/* analyse on a grid of at most ~320 cells a side */
	gw = g_w / st;
	gh = g_h / st;
	if (gw < 3 || gh < 3)
		return;
	n = gw * gh;
#define PX(x, y) ((unsigned)g_img[(y) * st * g_w + (x) * st])
#define RC(p) ((int)((p) >> 16 & 255))
#define GC(p) ((int)((p) >> 8 & 255))
#define BC(p) ((int)((p) & 255))
#define BORDER(x, y) ((x) == 0 || (y) == 0 || (x) == gw - 1 || (y) == gh - 1)
#define DIST(p) sqrt((RC(p) - br) * (RC(p) - br) + (GC(p) - bg) * (GC(p) - bg) + (BC(p) - bb) * (BC(p) - bb))
	for (y = 0; y < gh; y++)
		for (x = 0; x < gw; x++) {
			unsigned p = PX(x, y);
			double l = 0.299 * RC(p) + 0.587 * GC(p) + 0.114 * BC(p);
			sl += l;
			sl2 += l * l;
			if (BORDER(x, y)) {
				br += RC(p); bg += GC(p); bb += BC(p); nb++;
			}
		}
	lum = sl / n;
	var = sl2 / n - lum * lum;
	if (lum < 40 || (lum > 200 && var < 20)) {		/* too dark, or burnt out flat */
		r->err = 1000;
		strcpy(code, "!0");
		return;
	}
	br /= nb; bg /= nb; bb /= nb;
	/* threshold from the background's own noise (border cells close to its colour) */
	for (y = 0; y < gh; y++)
		for (x = 0; x < gw; x++)
			if (BORDER(x, y)) {
				double d = DIST(PX(x, y));
				if (d < 50) { sd += d * d; nd++; }
			}
	thr = 30 + 2.5 * (nd > 0 ? sqrt(sd / nd) : 0);
	if (thr > 80) thr = 80;

	mask = calloc(n, 1);
	rowc = calloc(gh, sizeof(int)); rl = malloc(gh * sizeof(int)); rr = malloc(gh * sizeof(int));
	colc = calloc(gw, sizeof(int)); ctop = malloc(gw * sizeof(int));
	for (y = 0; y < gh; y++) rl[y] = rr[y] = -1;
	for (x = 0; x < gw; x++) ctop[x] = -1;
	for (y = 0; y < gh; y++)
		for (x = 0; x < gw; x++) {
			double d = DIST(PX(x, y));
			if (d <= thr)
				continue;
			mask[y * gw + x] = 1;
			area++; sx += x; sy += y; scon += d;
			rowc[y]++; colc[x]++;
			edge += BORDER(x, y);
			if (rl[y] < 0) rl[y] = x;
			rr[y] = x;
			if (ctop[x] < 0) ctop[x] = y;
		}
	frac = area / n;
	if (frac < 0.05 || frac > 0.95 || edge > nb / 4)	/* nothing hand-sized stands out of a plain background */
		goto done;

	span(colc, gw, &x0, &x1);
	span(rowc, gh, &y0, &y1);
	bw = x1 - x0 + 1;
	bh = y1 - y0 + 1;
	aspect = (double)bh / bw;
	for (y = y0; y <= y1; y++)
		for (x = x0; x <= x1; x++)
			inbox += mask[y * gw + x];
	fill = inbox / ((double)bw * bh);
	cyr = (sy / area - y0) / bh;

	/* type code: one digit per measure; a square, filled region reads as a simian palm */
	r->simian = aspect < 1.1 && fill > 0.85;
	a = aspect < 1.15 ? 1 : aspect < 1.45 ? 2 : 3;
	b = fill < 0.6 ? 1 : fill < 0.75 ? 2 : 3;
	c = cyr < 0.54 ? 1 : cyr < 0.6 ? 2 : 3;
	if (r->simian)
		strcpy(code, "41");
	else {
		code[0] = '0' + a; code[1] = '0' + b; code[2] = '0' + c; code[3] = 0;
	}
	r->join = a; r->bottom = b; r->top = c;
	r->recog = 1;
	r->w = g_w; r->h = g_h;
	r->err = (int)(fabs(frac - 0.4) * 2500);
	if (r->err > 1500) r->err = 1500;
	r->marriage = (int)(fill * 10) % 4;
	r->fate = clamp3((scon / area - thr) / 30);
	for (k = 0; k < 5; k++) {		/* band k of the box from its left; finger 0 is the thumb's band */
		double s = 0, m = 0;
		int c0 = x0 + k * bw / 5, c1 = x0 + (k + 1) * bw / 5;
		for (x = c0; x < c1; x++)
			if (ctop[x] >= 0) { s += ctop[x] < y0 ? y0 : ctop[x]; m++; }
		r->finger[left ? 4 - k : k] = m > 0 ? clamp3((y1 - s / m) / bh * 4) : 0;
	}

	/* outline: down the left side, up the right side, closed */
	for (k = 0; k < 2 * NROW; k++) {
		int i = k < NROW ? k : 2 * NROW - 1 - k;
		y = y0 + (bh - 1) * i / (NROW - 1);
		if (rl[y] < 0)
			continue;
		x = k < NROW ? (rl[y] < x0 ? x0 : rl[y]) : (rr[y] > x1 ? x1 : rr[y]);
		addpt(0, x * st + st / 2.0, y * st + st / 2.0);
	}
	if (g_len[0] >= 2)
		addpt(0, g_line[0][0], g_line[0][1]);

	/* palm lines in the lower part of the box; the thumb is on the right of a left palm */
	P_x0 = x0; P_y0 = y0; P_bw = bw; P_bh = bh; P_left = left; P_st = st; P_rl = rl; P_rr = rr;
	for (k = 0; k < NPT; k++) {
		double u = k / (NPT - 1.0);
		palmpt(1, 0.15 + 0.25 * sin(M_PI * 0.8 * u), 0.45 + 0.5 * u);		/* life: round the thumb's ball */
		if (r->simian)
			palmpt(4, 0.1 + 0.85 * u, 0.45 - 0.04 * u + 0.03 * sin(M_PI * u));
		else {
			palmpt(2, 0.15 + 0.7 * u, (a == 1 ? 0.45 : 0.41) + (0.07 + 0.04 * b) * u * u);
			/* heart: drawn from the little-finger side, kept reversed (index end first) */
			palmpt(3, 0.3 + 0.65 * u, 0.40 - 0.04 * c + (0.02 + 0.04 * c) * u - 0.03 * sin(M_PI * u));
		}
	}
done:
	free(mask); free(rowc); free(rl); free(rr); free(colc); free(ctop);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_nativeInit(JNIEnv *env, jclass cl, jstring path)
{
	const char *s;
	g_cancel = 0;
	if (path == NULL || (s = (*env)->GetStringUTFChars(env, path, NULL)) == NULL)
		return;
	strncpy(g_path, s, sizeof g_path - 1);
	(*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_CreateSaveTesouDir(JNIEnv *env, jclass cl, jstring path)
{
	char d[1100], *p;
	const char *s;
	if (path == NULL || (s = (*env)->GetStringUTFChars(env, path, NULL)) == NULL)
		return;
	snprintf(d, sizeof d, "%.1000s/savetesou", s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	for (p = d + 1; *p; p++)		/* mkdir -p */
		if (*p == '/') {
			*p = 0;
			mkdir(d, 0755);
			*p = '/';
		}
	mkdir(d, 0755);
	chmod(d, 0755);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_ChangeFilePermission(JNIEnv *env, jclass cl, jstring path)
{
	const char *s;
	if (path == NULL || (s = (*env)->GetStringUTFChars(env, path, NULL)) == NULL)
		return;
	chmod(s, 0644);
	(*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT jstring JNICALL Java_unbalance_tesoueng_getKey(JNIEnv *env, jclass cl)
{
	return (*env)->NewStringUTF(env, "tesou-standin-k1");
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_SetBitmapData(JNIEnv *env, jclass cl, jintArray buff, jint w, jint h)
{
	pthread_mutex_lock(&g_lock);
	free(g_img);
	g_img = NULL;
	g_w = g_h = 0;
	if (buff != NULL && w > 0 && h > 0 && (*env)->GetArrayLength(env, buff) >= (jlong)w * h
			&& (g_img = malloc((size_t)w * h * sizeof(jint))) != NULL) {
		(*env)->GetIntArrayRegion(env, buff, 0, w * h, g_img);
		g_w = w;
		g_h = h;
	}
	g_cancel = 0;		/* a new photo starts a new analysis */
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL Java_unbalance_tesoueng_DoTesouProcEx(JNIEnv *env, jclass cl, jobject obj, jobject tesou,
		jstring path, jint isleft, jint img_h, jint viewer_w)
{
	Res r;
	char code[4];
	int len[5], i;
	jmethodID up = NULL, end = NULL;

	if (obj != NULL) {
		jclass oc = (*env)->GetObjectClass(env, obj);
		up = (*env)->GetMethodID(env, oc, "update_progress", "(FI)V");
		end = up ? (*env)->GetMethodID(env, oc, "end_progress", "(FI)V") : NULL;
		if (end == NULL) {
			(*env)->ExceptionClear(env);
			up = NULL;
		}
	}
#define CALLBACK(m, v) if ((m) != NULL && !g_cancel) { \
		(*env)->CallVoidMethod(env, obj, m, (jfloat)(v), (jint)15); \
		if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env); }
	CALLBACK(up, -1.0f);
	pthread_mutex_lock(&g_lock);
	analyse(isleft != 0, &r, code);
	memcpy(len, g_len, sizeof len);
	pthread_mutex_unlock(&g_lock);
	for (i = 0; i < 16 && !g_cancel; i++) {
		usleep(40000);
		CALLBACK(up, 1.0f);
	}
	CALLBACK(end, 1.0f);

	if (tesou != NULL) {
		jclass tc = (*env)->GetObjectClass(env, tesou);
		jintArray fl;
#define SETI(name, v) (*env)->SetIntField(env, tesou, (*env)->GetFieldID(env, tc, name, "I"), v)
		SETI("m_outline_size", len[0]);
		SETI("m_lifeline_size", len[1]);
		SETI("m_headline_size", len[2]);
		SETI("m_heartline_size", len[3]);
		SETI("m_simianline_size", len[4]);
		SETI("m_base_width", r.w);
		SETI("m_base_height", r.h);
		SETI("image_is_flipped", 0);
		SETI("hand_match_error", r.err);
		SETI("m_num_marriage_lines", r.marriage);
		SETI("m_fateline_strength", r.fate);
		SETI("m_status_head_life_join", r.join);
		SETI("m_status_head_bottom_location", r.bottom);
		SETI("m_status_heart_top", r.top);
		SETI("m_status_simian", r.simian);
		SETI("m_status_recognised", r.recog);
		(*env)->SetFloatField(env, tesou, (*env)->GetFieldID(env, tc, "m_image_scale", "F"), 1.0f);
		fl = (*env)->GetObjectField(env, tesou, (*env)->GetFieldID(env, tc, "m_status_finger_length", "[I"));
		if (fl != NULL)
			(*env)->SetIntArrayRegion(env, fl, 0, 5, r.finger);
	}
	return (*env)->NewStringUTF(env, code);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_GetLineData(JNIEnv *env, jclass cl, jint idx, jint size, jfloatArray buf)
{
	int n;
	if (buf == NULL || idx < 0 || idx > 4)
		return;
	pthread_mutex_lock(&g_lock);
	n = size < g_len[idx] ? size : g_len[idx];
	if (n > (*env)->GetArrayLength(env, buf))
		n = (*env)->GetArrayLength(env, buf);
	if (n > 0)
		(*env)->SetFloatArrayRegion(env, buf, 0, n, g_line[idx]);
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_ObjectFree(JNIEnv *env, jclass cl)
{
	pthread_mutex_lock(&g_lock);
	memset(g_len, 0, sizeof g_len);
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_unbalance_tesoueng_TestJNI(JNIEnv *env, jclass cl, jobject obj, jobject tesou)
{
	g_cancel = 1;
}
