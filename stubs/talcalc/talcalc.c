/* Stand-in for the native calculation engine (not the real one): reads the exchange file named in
 * obtevel.fic (.ta2), searches circular slip surfaces over the ground profile of the input and
 * computes a safety factor by the ordinary method of slices, whatever method the input names,
 * then writes the progress, error and result files read by the Java decoders. */
#include <errno.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXL 20000
#define MAXT 32
#define STAND_IN "stand-in for the native calculation engine, not the real one"

static char *lines[MAXL];
static int nlines;
static double pts[4096][2];
static int npts;
static int seg[4096][3]; /* p1, p2, layer */
static int nseg;
static int env[4096];
static int nenv;
static double lay[256][10]; /* gamma c dc phi nail gammaW gammaC gammaPhi ru */
static int nlay;
static char base[1024];
static FILE *ava;

static int tok(const char *l, double *v)
{
	int n = 0;
	char *e;
	const char *p = l;
	while (n < MAXT) {
		while (*p == ' ' || *p == '\t') p++;
		if (!*p || *p == '\r' || *p == '\n') break;
		v[n] = strtod(p, &e);
		if (e == p) return -1;
		n++;
		p = e;
	}
	return n;
}

static int lineTok(int i, double *v)
{
	if (i < 0 || i >= nlines) return -1;
	return tok(lines[i], v);
}

static void progress(double p)
{
	if (ava) {
		/* 25-byte lines: the reader seeks 40 bytes before the end and reads the second line. */
		fprintf(ava, "%24.1f\n", p > 99.9 ? 99.9 : p);
		fflush(ava);
	}
}

/* Ground level at x: highest envelope segment (or any segment) spanning x. */
static int ground(double x, double *y)
{
	int found = 0, k, n = nenv > 0 ? nenv : nseg;
	for (k = 0; k < n; k++) {
		int s = nenv > 0 ? env[k] : k;
		if (s < 0 || s >= nseg) continue;
		double *a = pts[seg[s][0]], *b = pts[seg[s][1]];
		double x1 = a[0], x2 = b[0];
		if (fabs(x2 - x1) < 1e-12) continue;
		if (x < fmin(x1, x2) - 1e-9 || x > fmax(x1, x2) + 1e-9) continue;
		double yy = a[1] + (b[1] - a[1]) * (x - x1) / (x2 - x1);
		if (!found || yy > *y) *y = yy;
		found = 1;
	}
	return found;
}

/* Soil layer (1-based) at a base point: nearest layered segment above it, else below, else 1. */
static int layerAt(double x, double y)
{
	int best = 0, k;
	double bd = 1e300;
	for (k = 0; k < nseg; k++) {
		if (seg[k][2] <= 0 || seg[k][2] > nlay) continue;
		double *a = pts[seg[k][0]], *b = pts[seg[k][1]];
		if (fabs(b[0] - a[0]) < 1e-12 || x < fmin(a[0], b[0]) || x > fmax(a[0], b[0])) continue;
		double yy = a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
		double d = yy >= y ? yy - y : 1e6 + y - yy;
		if (d < bd) { bd = d; best = seg[k][2]; }
	}
	if (best == 0 && nlay > 0) best = 1;
	return best;
}

typedef struct {
	double cx, cy, r, x1, y1, x2, y2, f, mmot;
} Surf;

static Surf *surfs;
static int nsurf, capsurf;
static int nslices = 10;

static double below(double cx, double cy, double r, double x)
{
	double g, d = r * r - (x - cx) * (x - cx);
	if (d < 0 || !ground(x, &g)) return -1;
	return g - (cy - sqrt(d));
}

/* Finds where the lower arc enters and leaves the ground; 0 if it does not cut it twice. */
static int cut(double cx, double cy, double r, double *xa, double *xb)
{
	int i, n = 400, in = 0;
	double a = cx - r, st = 2 * r / n, prev = -1, xs = 0;
	for (i = 0; i <= n; i++) {
		double x = a + i * st, v = below(cx, cy, r, x);
		if (!in && v > 0) {
			if (i == 0 || prev < -0.5) return 0; /* enters through the side of the model */
			double lo = x - st, hi = x;
			int k;
			for (k = 0; k < 40; k++) {
				double m = (lo + hi) / 2;
				if (below(cx, cy, r, m) > 0) hi = m; else lo = m;
			}
			xs = hi;
			in = 1;
		} else if (in && v <= 0) {
			double g;
			if (!ground(x, &g)) return 0; /* leaves through the side of the model */
			double lo = x - st, hi = x;
			int k;
			for (k = 0; k < 40; k++) {
				double m = (lo + hi) / 2;
				if (below(cx, cy, r, m) > 0) lo = m; else hi = m;
			}
			*xa = xs;
			*xb = lo;
			return *xb - *xa > 1e-3;
		}
		prev = v > 0 ? 1 : (v == -1 ? -1 : 0);
	}
	return 0;
}

typedef struct {
	double b, x, y, ang, w, yg, u, l, sig, tau, rds;
	int is;
} Sl;

static double slices(Surf *s, Sl *t)
{
	int i;
	double b = (s->x2 - s->x1) / nslices, drive = 0, f = 1.0;
	for (i = 0; i < nslices; i++) {
		double xm = s->x1 + (i + 0.5) * b, g = 0, yb = s->cy - sqrt(fmax(0, s->r * s->r - (xm - s->cx) * (xm - s->cx)));
		ground(xm, &g);
		t[i].b = b;
		t[i].x = xm;
		t[i].y = yb;
		t[i].ang = asin(fmax(-1, fmin(1, (xm - s->cx) / s->r)));
		t[i].is = layerAt(xm, yb);
		double *L = t[i].is > 0 ? lay[t[i].is - 1] : NULL;
		double h = fmax(0, g - yb), gam = L ? L[0] : 0;
		t[i].w = gam * h * b;
		t[i].yg = (g + yb) / 2;
		t[i].u = L ? L[8] * gam * h : 0;
		t[i].l = b / cos(t[i].ang);
		drive += t[i].w * sin(t[i].ang);
	}
	double sg = drive < 0 ? -1 : 1;
	s->mmot = fabs(drive) * s->r;
	if (fabs(drive) < 1e-12) {
		s->f = 0;
		for (i = 0; i < nslices; i++) t[i].sig = t[i].tau = t[i].rds = 0;
		return 0;
	}
	/* Ordinary method of slices: F = sum(c l + max(0, W cos a - u l) tan phi) / sum(W sin a). */
	double res = 0;
	for (i = 0; i < nslices; i++) {
		double *L = t[i].is > 0 ? lay[t[i].is - 1] : NULL;
		double a = sg * t[i].ang, c = L ? L[1] / (L[6] > 0 ? L[6] : 1) : 0;
		double tp = L ? tan(L[3] * M_PI / 180) / (L[7] > 0 ? L[7] : 1) : 0;
		t[i].rds = c * t[i].l + fmax(0, t[i].w * cos(a) - t[i].u * t[i].l) * tp;
		t[i].sig = t[i].w * cos(a) / t[i].l;
		res += t[i].rds;
	}
	f = res / fabs(drive);
	for (i = 0; i < nslices; i++) t[i].tau = f > 0 ? t[i].rds / f / t[i].l : 0;
	s->f = f < 994 ? f : 994; /* the engine reports a factor too high as 994 */
	return f;
}

static void addSurf(double cx, double cy, double r)
{
	double xa, xb, ya = 0, yb = 0;
	if (r <= 0 || !cut(cx, cy, r, &xa, &xb)) return;
	ground(xa, &ya);
	ground(xb, &yb);
	if (nsurf == capsurf) {
		capsurf = capsurf ? capsurf * 2 : 64;
		surfs = realloc(surfs, capsurf * sizeof(Surf));
	}
	Surf *s = &surfs[nsurf];
	s->cx = cx; s->cy = cy; s->r = r; s->x1 = xa; s->y1 = ya; s->x2 = xb; s->y2 = yb;
	Sl *t = calloc(nslices, sizeof(Sl));
	slices(s, t);
	free(t);
	if (s->f > 0 && s->mmot > 1e-9) nsurf++;
}

/* Radii for a centre: from its distance to the ground to its height above the lowest point. */
static void radii(double cx, double cy, int nr)
{
	int i, k;
	double ymin = 1e300, dmin = 1e300, x0 = 1e300, x1 = -1e300, g;
	for (i = 0; i < npts; i++) {
		ymin = fmin(ymin, pts[i][1]);
		x0 = fmin(x0, pts[i][0]);
		x1 = fmax(x1, pts[i][0]);
	}
	for (k = 0; k < 200; k++) {
		double x = x0 + (x1 - x0) * k / 199.0;
		if (ground(x, &g)) dmin = fmin(dmin, hypot(x - cx, g - cy));
	}
	double rmax = cy - ymin;
	if (nr < 1) nr = 1;
	if (rmax <= dmin) return;
	for (i = 1; i <= nr; i++) addSurf(cx, cy, dmin + (rmax - dmin) * i / (nr + 1.0));
}

static void fail(FILE *err, const char *msg)
{
	if (err) { fprintf(err, "%s\n", msg); fclose(err); }
	if (ava) { progress(99.9); fclose(ava); ava = NULL; }
}

static int openOut(const char *ext, FILE **f)
{
	char p[1100];
	snprintf(p, sizeof p, "%s%s", base, ext);
	*f = fopen(p, "w");
	return *f != NULL;
}

void talcalc(void)
{
	char p[1100], *buf;
	double v[MAXT];
	int i, k, n;
	FILE *in, *err, *o;
	nlines = npts = nseg = nenv = nlay = nsurf = 0;
	ava = fopen("tmp/obtevel.ava", "w");
	progress(0);
	in = fopen("obtevel.fic", "r");
	if (!in) { fail(NULL, ""); errno = 0; return; }
	if (!fgets(base, sizeof base, in)) base[0] = 0;
	fclose(in);
	base[strcspn(base, "\r\n")] = 0;
	snprintf(p, sizeof p, "%s.err", base);
	err = fopen(p, "w");
	snprintf(p, sizeof p, "%s.ta2", base);
	in = fopen(p, "rb");
	if (!in) { fail(err, "Fichier d'entree introuvable"); errno = 0; return; }
	fseek(in, 0, SEEK_END);
	long len = ftell(in);
	fseek(in, 0, SEEK_SET);
	buf = malloc(len + 1);
	len = (long) fread(buf, 1, len, in);
	buf[len] = 0;
	fclose(in);
	for (char *s = buf; *s && nlines < MAXL;) {
		lines[nlines++] = s;
		char *e = strchr(s, '\n');
		if (!e) break;
		*e = 0;
		if (e > s && e[-1] == '\r') e[-1] = 0;
		s = e + 1;
	}
	/* header */
	int L = 3;
	int nc = lineTok(L, v) >= 1 ? (int) v[0] : 0;
	L += 1 + nc;
	if (lineTok(L + 3, v) >= 1 && v[0] >= 1) nslices = (int) v[0];
	L += 4;
	int code = lineTok(L, v) >= 1 ? (int) v[0] : 3;
	double sp[MAXT];
	int nsp = lineTok(L + 1, sp);
	double sp2[MAXT];
	int nsp2 = lineTok(L + 2, sp2);
	/* points block: a count n followed by n lines "i x y", then a segment count */
	for (k = L + 1; k < nlines; k++) {
		if (lineTok(k, v) != 1 || v[0] < 2 || k + (int) v[0] + 1 >= nlines) continue;
		n = (int) v[0];
		for (i = 0; i < n; i++) if (lineTok(k + 1 + i, v) != 3 || (int) v[0] != i + 1) break;
		if (i < n) continue;
		double w[MAXT];
		if (lineTok(k + 1 + n, w) != 1) continue;
		int m = (int) w[0], j;
		for (j = 0; j < m; j++) if (lineTok(k + 2 + n + j, w) < 4 || (int) w[0] != j + 1) break;
		if (j < m) continue;
		for (i = 0; i < n && i < 4096; i++) {
			lineTok(k + 1 + i, v);
			pts[i][0] = v[1];
			pts[i][1] = v[2];
		}
		npts = n;
		for (j = 0; j < m && j < 4096; j++) {
			lineTok(k + 2 + n + j, w);
			seg[j][0] = (int) w[1] - 1;
			seg[j][1] = (int) w[2] - 1;
			seg[j][2] = (int) w[3];
			if (seg[j][0] < 0 || seg[j][0] >= npts || seg[j][1] < 0 || seg[j][1] >= npts) seg[j][0] = seg[j][1] = 0;
		}
		nseg = m;
		k += 2 + n + m;
		if (lineTok(k, w) == 1) {
			int ne = (int) w[0];
			for (j = 0; j < ne && j < 4096; j++) if (lineTok(k + 1 + j, w) >= 1) env[nenv++] = (int) w[0] - 1;
			k += 1 + ne;
		}
		if (lineTok(k, w) >= 1) {
			int nl = (int) w[0], q = k + 1;
			for (j = 0; j < nl && j < 256 && q < nlines; q++) {
				double z[MAXT];
				if (lineTok(q, z) >= 10 && (int) z[0] == j + 1) {
					int c;
					for (c = 0; c < 10; c++) lay[j][c] = z[c + 1];
					j++;
				}
			}
			nlay = j;
		}
		break;
	}
	progress(5);
	if (npts < 2 || nseg < 1) { fail(err, "Geometrie absente ou illisible"); free(buf); errno = 0; return; }
	if (code != 1 && code != 3) {
		fail(err, "Surfaces de rupture non circulaires : non traitees par ce moteur de remplacement");
		free(buf);
		errno = 0;
		return;
	}
	/* centres and radii */
	double x0 = 1e300, x1 = -1e300, y0 = 1e300, y1 = -1e300;
	for (i = 0; i < npts; i++) {
		x0 = fmin(x0, pts[i][0]); x1 = fmax(x1, pts[i][0]);
		y0 = fmin(y0, pts[i][1]); y1 = fmax(y1, pts[i][1]);
	}
	if (code == 1 && nsp >= 8) {
		int nx = (int) sp[6], ny = (int) sp[7], nr = nsp2 >= 3 ? (int) sp2[2] : 5, ix, iy;
		if (nx < 1) nx = 1;
		if (ny < 1) ny = 1;
		for (ix = 0; ix < nx; ix++) {
			for (iy = 0; iy < ny; iy++) radii(sp[0] + ix * sp[2], sp[1] + iy * sp[3], nr);
			progress(5 + 85.0 * (ix + 1) / nx);
		}
	} else {
		int ni = nsp >= 1 && sp[0] >= 2 ? (int) sp[0] : 10, ix, iy;
		if (ni > 40) ni = 40;
		double h = fmax(y1 - y0, 1.0), w = fmax(x1 - x0, 1.0);
		for (ix = 0; ix <= ni; ix++) {
			for (iy = 1; iy <= ni; iy++) radii(x0 + w * ix / ni, y1 + 1.5 * h * iy / ni, 8);
			progress(5 + 85.0 * (ix + 1) / (ni + 1));
		}
	}
	if (nsurf == 0) fprintf(err ? err : stderr, "Aucune surface de rupture valide : aucune ne recoupe le terrain ou le sol n a pas de poids\n");
	int imin = 0, imax = 0;
	for (i = 1; i < nsurf; i++) {
		if (surfs[i].f < surfs[imin].f) imin = i;
		if (surfs[i].f > surfs[imax].f) imax = i;
	}
	/* results */
	if (openOut(".rrp", &o)) {
		fprintf(o, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!-- %s -->\n<RRP>\n", STAND_IN);
		for (i = 0; i < nsurf; i++) {
			Surf *s = &surfs[i];
			fprintf(o, "<RC-%d X0=\"%.4f\" Y0=\"%.4f\" R=\"%.4f\" XINT1=\"%.4f\" YINT1=\"%.4f\" XINT2=\"%.4f\" YINT2=\"%.4f\""
					" MMOT=\"%.4f\" F-SOL=\"%.4f\" F-SURCH=\"0.0000\" F-TOTAL=\"%.4f\" METH=\"%d\" INT=\"false\""
					" LAMBDA=\"0.0000\" MU=\"0.0000\" NSPEQ=\"0\" />\n",
					i + 1, s->cx, s->cy, s->r, s->x1, s->y1, s->x2, s->y2, s->mmot, s->f, s->f, 1);
		}
		fprintf(o, "</RRP>\n");
		fclose(o);
	}
	if (openOut(".cri", &o)) {
		fprintf(o, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!-- %s -->\n<CRI>\n", STAND_IN);
		fprintf(o, "<CRIMIN index='%5d' val='%10.4f' />\n", nsurf ? imin + 1 : 0, nsurf ? surfs[imin].f : 0.0);
		fprintf(o, "<CRIMAX index='%5d' val='%10.4f' />\n</CRI>\n", nsurf ? imax + 1 : 0, nsurf ? surfs[imax].f : 0.0);
		fclose(o);
	}
	/* .re1 and .trc are moved with the results but read by nothing: written empty. */
	if (openOut(".re1", &o)) fclose(o);
	if (openOut(".trc", &o)) fclose(o);
	FILE *trd = NULL, *tra = NULL, *ren = NULL;
	openOut(".trd", &trd);
	openOut(".tra", &tra);
	openOut(".ren", &ren);
	const char *head = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
	if (trd) fprintf(trd, "%s<!-- %s -->\n<TRD>\n", head, STAND_IN);
	if (tra) fprintf(tra, "%s<!-- %s -->\n<TRA>\n", head, STAND_IN);
	if (ren) fprintf(ren, "%s<!-- %s -->\n<REN>\n", head, STAND_IN);
	Sl *t = calloc(nslices, sizeof(Sl));
	for (i = 0; i < nsurf; i++) {
		slices(&surfs[i], t);
		if (tra) fprintf(tra, "<SUR n=\"%d\">\n", i + 1);
		for (k = 0; k < nslices; k++) {
			if (trd) fprintf(trd, "<T X=\"%.4f\" Y=\"%.4f\" />\n", t[k].x, t[k].y);
			if (tra) fprintf(tra, "<T N=\"%d\" DL=\"%.4f\" X=\"%.4f\" Y=\"%.4f\" ANG=\"%.4f\" W=\"%.4f\" YG=\"%.4f\" IS=\"%d\""
						 " U=\"%.4f\" UNE=\"0.0000\" RDS=\"%.4f\" SIG=\"%.4f\" TAU=\"%.4f\" />\n",
						 k + 1, t[k].b, t[k].x, t[k].y, t[k].ang * 180 / M_PI, t[k].w, t[k].yg, t[k].is,
						 t[k].u, t[k].rds, t[k].sig, t[k].tau);
		}
		if (tra) fprintf(tra, "</SUR>\n");
		if (ren) fprintf(ren, "<SUR n=\"%d\"></SUR>\n", i + 1);
	}
	free(t);
	if (trd) { fprintf(trd, "</TRD>\n"); fclose(trd); }
	if (tra) { fprintf(tra, "</TRA>\n"); fclose(tra); }
	if (ren) { fprintf(ren, "</REN>\n"); fclose(ren); }
	if (err) fclose(err);
	progress(99.9);
	if (ava) fclose(ava);
	ava = NULL;
	free(buf);
	free(surfs);
	surfs = NULL;
	capsurf = 0;
	errno = 0;
}
