-- Connection test of DSC: the output of a working connection holds RESULTCOL
SELECT 1 AS RESULTCOL;
